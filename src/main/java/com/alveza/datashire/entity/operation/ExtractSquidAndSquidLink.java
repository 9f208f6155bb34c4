/*
 * Pairs one TableExtractSquid with one SquidLink so both travel as a single object. The two fields
 * are set independently, and nothing checks that they relate to each other.
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.TableExtractSquid;

public class ExtractSquidAndSquidLink {

    private TableExtractSquid extractSquid;
    private SquidLink squidLink;

    public TableExtractSquid getExtractSquid() {
        return extractSquid;
    }

    public void setExtractSquid(TableExtractSquid extractSquid) {
        this.extractSquid = extractSquid;
    }

    public SquidLink getSquidLink() {
        return squidLink;
    }

    public void setSquidLink(SquidLink squidLink) {
        this.squidLink = squidLink;
    }

}

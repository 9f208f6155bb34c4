/*
 * Keeps a stage squid and a squid link side by side so they travel as one value. The class does
 * not check that the link points to the squid, and both fields start null.
 */
package com.alveza.datashire.entity.operation;

import com.alveza.datashire.entity.SquidLink;
import com.alveza.datashire.entity.StageSquid;

/**
 * A stage squid dragged onto a flow together with the squid link that feeds it.
 */
public class StageSquidAndSquidLink {
    private StageSquid stageSquid;
    private SquidLink squidLink;

    public StageSquid getStageSquid() {
        return stageSquid;
    }

    public void setStageSquid(StageSquid stageSquid) {
        this.stageSquid = stageSquid;
    }

    public SquidLink getSquidLink() {
        return squidLink;
    }

    public void setSquidLink(SquidLink squidLink) {
        this.squidLink = squidLink;
    }

}

/*
 * Extends DataSquid with two separate lists of ThirdPartyParams, urlParams and contentParams, and
 * stamps the HTTPEXTRACT type code in its constructor.
 */
package com.alveza.datashire.entity;

import com.alveza.datashire.annotation.MultitableMapping;
import com.alveza.datashire.enumeration.DSObjectType;

import java.util.List;

/**
 * HTTP extract squid.
 */
@MultitableMapping(name = "DS_SQUID", pk = "ID", desc = "")
public class HttpExtractSquid extends DataSquid {

    /**
     * Neither list carries a column mapping, and both stay null until their setters are called.
     */
    private List<ThirdPartyParams> urlParams;

    private List<ThirdPartyParams> contentParams;

    public HttpExtractSquid() {
        setType(DSObjectType.HTTPEXTRACT.value());
    }

    public List<ThirdPartyParams> getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(List<ThirdPartyParams> urlParams) {
        this.urlParams = urlParams;
    }

    public List<ThirdPartyParams> getContentParams() {
        return contentParams;
    }

    public void setContentParams(List<ThirdPartyParams> contentParams) {
        this.contentParams = contentParams;
    }
}

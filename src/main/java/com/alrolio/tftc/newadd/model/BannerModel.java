/*
 * Serializable home banner filled by f-prefixed setters; only its link is read back, through two
 * getters on the same field.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A home banner; furl is the page it links to.
 */
public class BannerModel implements Serializable {
    private int fid;
    private String fkey;
    private int ftype;
    private String furl;
    private String fvalue;
    private String fvalueS;
    private String fdescription;

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFkey(String fkey) {
        this.fkey = fkey;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    /**
     * getLinkUrl and getLink both return furl, so either name reads the same link; it is null
     * until setFurl runs.
     */
    public String getLinkUrl() {
        return furl;
    }

    public String getLink() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public void setFvalue(String fvalue) {
        this.fvalue = fvalue;
    }

    public void setFvalueS(String fvalueS) {
        this.fvalueS = fvalueS;
    }

    public void setFdescription(String fdescription) {
        this.fdescription = fdescription;
    }
}

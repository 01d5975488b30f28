/*
 * Holds the margin figures as strings exactly as they are set, with no parsing or totals computed
 * here, so any comparison or sum needs a conversion first.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * The user's margin position: total assets, total borrowed and what can still be borrowed.
 */
public class LeverMsgModel implements Serializable {
    /**
     * totalasset and asset are separate fields: setTotalasset never touches asset, and setAsset
     * never touches totalasset.
     */
    private String totalasset;
    private String asset;
    private String totalborrow;
    private String canborrow;

    public String getTotalasset() {
        return totalasset;
    }

    public void setTotalasset(String totalasset) {
        this.totalasset = totalasset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public String getTotalborrow() {
        return totalborrow;
    }

    public void setTotalborrow(String totalborrow) {
        this.totalborrow = totalborrow;
    }

    public String getCanborrow() {
        return canborrow;
    }

    public void setCanborrow(String canborrow) {
        this.canborrow = canborrow;
    }
}

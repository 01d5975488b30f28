package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * The filter of the OTC order lists, posted by EventBus with the action "refreshOtcOrder". A new
 * filter filters nothing: type 3 (any side), no coin and no dates, as the filter dialog's reset
 * sets it. The coin is set as coinId and read as coin; the start date is also the begin date.
 */
public class OrderFilter implements Serializable {
    private int type = 3;
    private String coin = "";
    private String beginDate = "";
    private String endDate = "";
    private String action;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCoin() {
        return coin;
    }

    public String getCoinId() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setCoinId(String coin) {
        this.coin = coin;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getStartDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setStartDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}

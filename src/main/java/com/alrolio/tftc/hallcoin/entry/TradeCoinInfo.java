/*
 * Serializable holder for one tradable coin's id, names, last, high, low, volume and result
 * values, plus a share flag, share URL and selection flag. Unlike HallCoinInfo, it has no length
 * fields and stores volume exactly as passed, with no rounding.
 */
package com.alrolio.tftc.hallcoin.entry;

import java.io.Serializable;

public class TradeCoinInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id = 0;
    private String name = "", shortname = "";
    /**
     * The boxed Doubles default to 0.0, but the setters accept null and the getters then return
     * it, so callers that unbox must expect that.
     */
    private Double last = 0.0, high = 0.0, low = 0.0, vol = 0.0, result = 0.0;
    private int isShare = 0;

    /**
     * m_isSelected is serialized with the rest of the fields; it is not marked transient.
     */
    private boolean m_isSelected = false;
    private String m_url = "";

    public TradeCoinInfo() {
    }

    /**
     * Resets isShare, the selection flag and the URL to the same values as the field initializers,
     * so both constructors give identical defaults for those fields.
     */
    public TradeCoinInfo(int id, String name, String shortname, Double last,
                         Double high, Double low, Double vol, Double result) {
        super();
        this.id = id;
        this.name = name;
        this.shortname = shortname;
        this.last = last;
        this.high = high;
        this.low = low;
        this.vol = vol;
        this.result = result;
        this.isShare = 0;
        this.m_isSelected = false;
        this.m_url = "";
    }

    public boolean isM_isSelected() {
        return m_isSelected;
    }

    public void setM_isSelected(boolean m_isselected) {
        this.m_isSelected = m_isselected;
    }

    public String getM_url() {
        return m_url;
    }

    public void setM_url(String m_url) {
        this.m_url = m_url;
    }

    public Double getHigh() {
        return high;
    }

    public int getId() {
        return id;
    }

    public int getIsShare() {
        return isShare;
    }

    public Double getLast() {
        return last;
    }

    public Double getLow() {
        return low;
    }

    public String getName() {
        return name;
    }

    public Double getResult() {
        return result;
    }

    public String getShortname() {
        return shortname;
    }

    public Double getVol() {
        return vol;
    }

    public void setHigh(Double high) {
        this.high = high;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    public void setLast(Double last) {
        this.last = last;
    }

    public void setLow(Double low) {
        this.low = low;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResult(Double result) {
        this.result = result;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public void setVol(Double vol) {
        this.vol = vol;
    }
}

/*
 * Serializable record with a type label, an amount held as text, a last-update string and a
 * boolean state. The state is read through isFstate, not a get method.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

public class HuoDongModel implements Serializable {


    private String ftype_s;
    private boolean fstate;
    /**
     * Held as a String, so no numeric parsing or rounding happens in this class.
     */
    private String famount;
    private String flastupdate;

    public String getFamount() {
        return famount;
    }

    public String getFlastupdate() {
        return flastupdate;
    }

    public String getFtype_s() {
        return ftype_s;
    }

    public boolean isFstate() {
        return fstate;
    }

    public void setFamount(String famount) {
        this.famount = famount;
    }

    public void setFlastupdate(String flastupdate) {
        this.flastupdate = flastupdate;
    }

    public void setFstate(boolean fstate) {
        this.fstate = fstate;
    }

    public void setFtype_s(String ftype_s) {
        this.ftype_s = ftype_s;
    }
}

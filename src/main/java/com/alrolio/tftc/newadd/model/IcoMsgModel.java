/*
 * Holds one shared IcoMsgModel plus its fields: amounts, state codes, a start time, a countdown
 * and a progress value. getInstance creates the shared object on first use. getM_instance returns
 * it as is and may return null. setM_instance replaces it, and passing null makes the next
 * getInstance build a fresh, empty object.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

public class IcoMsgModel implements Serializable{

    /**
     * Static, so it is not serialized with an object. A deserialized copy becomes shared only
     * after setM_instance is called with it.
     */
    private static IcoMsgModel Instance ;

    public static IcoMsgModel getInstance() {
        if (Instance == null) {
            Instance = new IcoMsgModel();
        }
        return Instance;
    }

    /**
     * Unlike getInstance, this never creates the object, so callers must handle null.
     */
    public static IcoMsgModel getM_instance() {
        return Instance;
    }

    public static void setM_instance(IcoMsgModel m_instance) {
        Instance = m_instance;
    }

    private double ficonum;
    private int famount;
    private int fstate;
    private String starttime;
    private int icoid;
    private int fid;
    private int fsupport;
    private String flefthour;
    private String fstate_s;

    //倒计时
    private long overtime ;
    /**
     * A double with no range check, so nothing here limits it to 0–1 or 0–100.
     */
    private double progress ;

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public long getOvertime() {
        return overtime;
    }

    public void setOvertime(long overtime) {
        this.overtime = overtime;
    }

    public double getFiconum() {
        return ficonum;
    }

    public int getFamount() {
        return famount;
    }

    public int getFstate() {
        return fstate;
    }

    public String getStarttime() {
        return starttime;
    }

    public int getIcoid() {
        return icoid;
    }

    public int getFid() {
        return fid;
    }

    public int getFsupport() {
        return fsupport;
    }

    public String getFlefthour() {
        return flefthour;
    }

    public String getFstate_s() {
        return fstate_s;
    }

    public void setFiconum(double ficonum) {
        this.ficonum = ficonum;
    }

    public void setFamount(int famount) {
        this.famount = famount;
    }

    public void setFstate(int fstate) {
        this.fstate = fstate;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setIcoid(int icoid) {
        this.icoid = icoid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFsupport(int fsupport) {
        this.fsupport = fsupport;
    }

    public void setFlefthour(String flefthour) {
        this.flefthour = flefthour;
    }

    public void setFstate_s(String fstate_s) {
        this.fstate_s = fstate_s;
    }
}

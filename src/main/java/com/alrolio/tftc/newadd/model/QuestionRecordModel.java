/*
 * Keeps the summary fields of a support question: the same f-prefixed fields as
 * QuestionDetailModel, without the answer, the answered flag, the telephone and the solve time.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A question in the user's list of questions to support.
 */
public class QuestionRecordModel implements Serializable {
    private int fid;
    /**
     * ftype can be written but has no getter here, so the kind can be read only as the text in
     * ftype_s.
     */
    private int ftype;
    private String ftype_s;
    private String fdesc;
    private String fcreateTime;
    /**
     * fstatus has a getter, while fstatus_s, its text, has only a setter.
     */
    private int fstatus;
    private String fstatus_s;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public String getFtype_s() {
        return ftype_s;
    }

    public void setFtype_s(String ftype_s) {
        this.ftype_s = ftype_s;
    }

    public String getFdesc() {
        return fdesc;
    }

    public void setFdesc(String fdesc) {
        this.fdesc = fdesc;
    }

    public String getFcreateTime() {
        return fcreateTime;
    }

    public void setFcreateTime(String fcreateTime) {
        this.fcreateTime = fcreateTime;
    }

    public int getFstatus() {
        return fstatus;
    }

    public void setFstatus(int fstatus) {
        this.fstatus = fstatus;
    }

    public void setFstatus_s(String fstatus_s) {
        this.fstatus_s = fstatus_s;
    }
}

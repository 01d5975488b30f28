/*
 * Plain serializable record of a lever application with getters and setters and no logic. Creation
 * time, lever type, operator and frepay are text. The id is an int. Fee, rate and repayment
 * figures are doubles, so they carry binary rounding, unlike the BigDecimal amounts used for
 * orders. Setters store what they are given without checks.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

public class CurrentLeverApplyModel implements Serializable {

    private String fcreateTime;
    private int fid;
    private String fleverType;
    private String foperator;
    /**
     * fpoundage and fpoundagenum are two independent doubles. Nothing derives one from the other.
     */
    private double fpoundage;
    private double fpoundagenum;
    private double frate;
    /**
     * Kept as text while frepaynum, frestrepay and frestrepaynum are doubles. No setter converts
     * between them, so callers keep them consistent.
     */
    private String frepay;
    private double frepaynum;
    private double frestrepay;
    private double frestrepaynum;

    public String getFcreateTime() {
        return fcreateTime;
    }

    public int getFid() {
        return fid;
    }

    public String getFleverType() {
        return fleverType;
    }

    public String getFoperator() {
        return foperator;
    }

    public double getFpoundage() {
        return fpoundage;
    }

    public double getFpoundagenum() {
        return fpoundagenum;
    }

    public double getFrate() {
        return frate;
    }

    public String getFrepay() {
        return frepay;
    }

    public double getFrepaynum() {
        return frepaynum;
    }

    public double getFrestrepay() {
        return frestrepay;
    }

    public double getFrestrepaynum() {
        return frestrepaynum;
    }

    public void setFcreateTime(String fcreateTime) {
        this.fcreateTime = fcreateTime;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFleverType(String fleverType) {
        this.fleverType = fleverType;
    }

    public void setFoperator(String foperator) {
        this.foperator = foperator;
    }

    public void setFpoundage(double fpoundage) {
        this.fpoundage = fpoundage;
    }

    public void setFpoundagenum(double fpoundagenum) {
        this.fpoundagenum = fpoundagenum;
    }

    public void setFrate(double frate) {
        this.frate = frate;
    }

    public void setFrepay(String frepay) {
        this.frepay = frepay;
    }

    public void setFrepaynum(double frepaynum) {
        this.frepaynum = frepaynum;
    }

    public void setFrestrepay(double frestrepay) {
        this.frestrepay = frestrepay;
    }

    public void setFrestrepaynum(double frestrepaynum) {
        this.frestrepaynum = frestrepaynum;
    }
}

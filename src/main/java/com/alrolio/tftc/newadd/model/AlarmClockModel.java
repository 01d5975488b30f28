/*
 * Serializable holder for one coin price reminder: coin id, names and logo, a low and a high price
 * as double, and an int open flag.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

//提醒
public class AlarmClockModel implements Serializable {

    /**
     * Low and high bounds are set separately, and nothing checks that fminprice stays at or below
     * fmaxprice.
     */
    private double fminprice ;
    private double fmaxprice ;
    private String coinname ;
    private String coinlogo ;
    /**
     * Stored as an int. No setter limits which values it may take.
     */
    private int isopen ;
    private String coinshortname ;
    private int coinid ;

    public int getCoinid() {
        return coinid;
    }

    public String getCoinlogo() {
        return coinlogo;
    }

    public String getCoinname() {
        return coinname;
    }

    public String getCoinshortname() {
        return coinshortname;
    }

    public double getFmaxprice() {
        return fmaxprice;
    }

    public double getFminprice() {
        return fminprice;
    }

    public int getIsopen() {
        return isopen;
    }

    public void setCoinid(int coinid) {
        this.coinid = coinid;
    }

    public void setCoinlogo(String coinlogo) {
        this.coinlogo = coinlogo;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public void setCoinshortname(String coinshortname) {
        this.coinshortname = coinshortname;
    }

    public void setFmaxprice(double fmaxprice) {
        this.fmaxprice = fmaxprice;
    }

    public void setFminprice(double fminprice) {
        this.fminprice = fminprice;
    }

    public void setIsopen(int isopen) {
        this.isopen = isopen;
    }


}

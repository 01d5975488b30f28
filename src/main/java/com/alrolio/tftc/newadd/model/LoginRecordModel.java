/*
 * Stores a login's ip and time as strings; the time written by setTime is read back through
 * getLoginTime, not through a getTime.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * One login: ip and time.
 */
public class LoginRecordModel implements Serializable {
    private String ip;
    private String time;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getLoginTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

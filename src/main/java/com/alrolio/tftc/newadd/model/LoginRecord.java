/*
 * Holds one log entry in three strings whose getters use different names from their setters: setIp
 * feeds getLoginIp, setTypeName feeds getType, and setUpdateTime feeds getTime.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * One entry of the login and security log: ip, kind and time.
 */
public class LoginRecord implements Serializable {
    private String ip;
    private String typeName;
    private String updateTime;

    public String getLoginIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getType() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

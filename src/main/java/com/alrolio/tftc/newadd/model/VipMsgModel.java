package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * The user's VIP level as JSON text.
 */
public class VipMsgModel implements Serializable {
    private String vipLevel;

    public String getVipLevel() {
        return vipLevel;
    }
}

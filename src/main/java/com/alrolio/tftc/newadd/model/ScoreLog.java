/*
 * Holds a points change as three strings read under names unlike their fields: getAmount returns
 * score, getTime returns createTime, and getType returns dataType.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * One change of the user's points: amount, time and kind.
 */
public class ScoreLog implements Serializable {
    /**
     * A String, so any sign or decimals stay exactly as set, and any sum needs parsing first.
     */
    private String score;
    private String createTime;
    private String dataType;

    public String getAmount() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}

/*
 * Records an appeal raised against an OTC order: the complainant and respondent, both
 * descriptions, a phone, a remark, two timestamps and several integer codes. Every field has a
 * plain setter. Only result and status have getters.
 */
package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * An appeal on an OTC order and its handling.
 */
public class OtcAppeal implements Serializable {
    /**
     * id and orderId are separate ints, and orderIdVO is a third field, a String; setting one
     * leaves the others unchanged.
     */
    private int id;
    private int orderId;
    private String orderIdVO;
    /**
     * appealDes and appealDesResp are separate texts, and setAppealDesResp does not touch
     * appealDes.
     */
    private String appealDes;
    private String appealDesResp;
    /**
     * complainantId with complainantName, and respondentId with respondentName, are set
     * independently, so nothing here keeps an id consistent with its name.
     */
    private int complainantId;
    private String complainantName;
    private int respondentId;
    private String respondentName;
    private String createTime;
    private String updateTime;
    /**
     * handleResult, result, reviewLevel, status, type and typeResp are raw ints with no mapping in
     * this class; an unset result or status reads as 0.
     */
    private int handleResult;
    private String phone;
    private String remark;
    private int result;
    private int reviewLevel;
    private int status;
    private int type;
    private int typeResp;

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOrderIdVO(String orderIdVO) {
        this.orderIdVO = orderIdVO;
    }

    public void setAppealDes(String appealDes) {
        this.appealDes = appealDes;
    }

    public void setAppealDesResp(String appealDesResp) {
        this.appealDesResp = appealDesResp;
    }

    public void setComplainantId(int complainantId) {
        this.complainantId = complainantId;
    }

    public void setComplainantName(String complainantName) {
        this.complainantName = complainantName;
    }

    public void setRespondentId(int respondentId) {
        this.respondentId = respondentId;
    }

    public void setRespondentName(String respondentName) {
        this.respondentName = respondentName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setHandleResult(int handleResult) {
        this.handleResult = handleResult;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns the int set by setResult, or 0 if it was never set; handleResult is a separate field
     * that this getter does not read.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setReviewLevel(int reviewLevel) {
        this.reviewLevel = reviewLevel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeResp(int typeResp) {
        this.typeResp = typeResp;
    }
}

package com.alrolio.tftc.newadd.model;

import java.io.Serializable;
import java.util.Map;

/**
 * EventBus message between screens. Its kind is one name, set and read under several names
 * (message, type, event, action, key); its data map is read as data, params or value.
 */
public class EventMessage implements Serializable {
    private String message;
    private Map<String, String> data;

    public String getMessage() {
        return message;
    }

    public String getType() {
        return message;
    }

    public String getEvent() {
        return message;
    }

    public String getKey() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String message) {
        this.message = message;
    }

    public void setEvent(String message) {
        this.message = message;
    }

    public void setAction(String message) {
        this.message = message;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Map<String, String> getParams() {
        return data;
    }

    public Map<String, String> getValue() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setParams(Map<String, String> data) {
        this.data = data;
    }
}

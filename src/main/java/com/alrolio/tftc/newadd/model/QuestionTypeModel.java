package com.alrolio.tftc.newadd.model;

import java.io.Serializable;

/**
 * A kind of question the user can ask support.
 */
public class QuestionTypeModel implements Serializable {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * Serializable holder for one data index entry's id, code and name, with plain getters and setters
 * and no checks on any value.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * 调研指标
 */
public class DataIndexInfo implements Serializable {

    private String id;
    private String code;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

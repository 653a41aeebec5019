/*
 * Serializable holder for one picture's uid, name, size, creation time, url and type, all as
 * strings, with no database mapping.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * 整改图片
 */
public class Picture_ZG implements Serializable {

    private String uid;
    private String name;
    /**
     * size and createTime are strings, so the caller must parse any number or time.
     */
    private String size;
    private String createTime;
    /**
     * The url is stored as given, with no check that it is well formed.
     */
    private String url;
    private String type;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

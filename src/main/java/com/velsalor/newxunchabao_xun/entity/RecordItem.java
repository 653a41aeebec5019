/*
 * Maps one row of an xUtils table keyed by _id, holding local and remote file paths, the
 * newRepotItemID and questionName it is filed under, a type and an upload state, all as strings.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

public class RecordItem {

    /**
     * The _id key has no accessors; only the database layer fills it.
     */
    @Id(column = "_id")
    @Column(column = "_id")
    private int _id;
    @Column(column = "localPath")
    private String localPath;
    @Column(column = "aliyunpath")
    private String aliyunpath;
    /**
     * Shares the newRepotItemID column name with the picture entities, so rows of each table can
     * be selected by the same item id.
     */
    @Column(column = "newRepotItemID")
    private String newRepotItemID;
    @Column(column = "questionName")
    private String questionName;
    @Column(column = "type")
    private String type;
    /**
     * No state values are defined or checked here, so callers must agree on the exact strings.
     */
    @Column(column = "uploadType")
    private String uploadType;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getAliyunpath() {
        return aliyunpath;
    }

    public void setAliyunpath(String aliyunpath) {
        this.aliyunpath = aliyunpath;
    }

    public String getNewRepotItemID() {
        return newRepotItemID;
    }

    public void setNewRepotItemID(String newRepotItemID) {
        this.newRepotItemID = newRepotItemID;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }
}

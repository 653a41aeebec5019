/*
 * Maps one check-side photo or recording entry to its own xUtils table, with the same columns as
 * the report-side PictureInfoOrRecordInfo plus questionName. Because it is a separate class, check
 * entries are stored in their own table and never share rows with report entries.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 核查：签到签退照片、问卷照片和录音
 */
public class PictureInfoOrRecordInfo_HC {

    /**
     * The _id key has no accessors; only the database layer fills it.
     */
    @Id(column = "_id")
    @Column(column = "_id")
    private int _id;
    @Column(column = "localPath")
    private String localPath;//本地路径
    @Column(column = "aliyunpath")
    private String aliyunpath;//阿里云路径
    @Column(column = "type")
    private String type;//signIn/signOut/questionnaire/quanjuluyin
    @Column(column = "style")
    private String style;//picture/record
    @Column(column = "projectId")
    private String projectId;
    /**
     * States are free strings, so matching must use the exact values listed beside the column.
     */
    @Column(column = "uploadType")
    private String uploadType;//未上传/上传成功/上传失败
    /**
     * Stored as given; nothing here checks that an item with this id exists.
     */
    @Column(column = "newRepotItemID")
    private String newRepotItemID;
    /**
     * questionName is the only column this class adds over PictureInfoOrRecordInfo.
     */
    @Column(column = "questionName")
    private String questionName;//题目名称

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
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
}

/*
 * Maps one row of an xUtils table keyed by the string case ID. Each row holds a submitted
 * questionnaire's identifiers, its question and answer JSON text, area and data-index fields,
 * sign-in and sign-out details, and review remarks. Every field is a String, including times and
 * answer duration, and each getter and setter just reads or writes its field. The class is
 * Serializable, so a whole record can be put into a Bundle as one value.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 服务器上一份已提交问卷的可修改副本
 */
public class ReportItemUpdate implements Serializable {

    /**
     * The case ID is itself the primary key, not a separate auto-numbered _id as in UpdateInfo.
     * The table therefore holds at most one row per case, and saving a second object with the same
     * id either clashes with or replaces the first, depending on the save call used.
     */
    @Id(column = "id")
    @Column(column = "id")
    private String id;//案件ID
    /**
     * Column names mix snake_case and camelCase, and each equals its field name. They differ from
     * the names UpdateInfo uses for similar data (answer_json against answerJson, sign_in_location
     * against signInLocation), so rows cannot be moved between the two tables by matching column
     * names.
     */
    @Column(column = "project_id")
    private String project_id;
    @Column(column = "sub_project_id")
    private String sub_project_id;
    @Column(column = "taskId")
    private String taskId;
    @Column(column = "questionnaireId")
    private String questionnaireId;
    @Column(column = "que_version_id")
    private String que_version_id;
    /**
     * que_json and answer_json are kept as raw JSON text; nothing in this class parses or checks
     * them, so malformed text is stored as given.
     */
    @Column(column = "que_json")
    private String que_json;
    @Column(column = "answer_json")
    private String answer_json;
    @Column(column = "ans_code")
    private String ans_code;
    @Column(column = "ans_id")
    private String ans_id;
    @Column(column = "status")
    private String status;
    @Column(column = "terminalType")
    private String terminalType;
    @Column(column = "userName")
    private String userName;
    @Column(column = "areaId")
    private String areaId;
    @Column(column = "areaCode")
    private String areaCode;
    @Column(column = "areaName")
    private String areaName;
    @Column(column = "dataIndexId")
    private String dataIndexId;
    @Column(column = "dataIndexCode")
    private String dataIndexCode;
    @Column(column = "dataIndexName")
    private String dataIndexName;
    /**
     * Sign-in and sign-out times are text here, while UpdateInfo holds them as Date, so copying
     * between the two needs a format or parse step with a chosen pattern.
     */
    @Column(column = "signInTime")
    private String signInTime;
    @Column(column = "signInCoordinate")
    private String signInCoordinate;
    @Column(column = "sign_in_location")
    private String sign_in_location;
    @Column(column = "sign_in_photo")
    private String sign_in_photo;
    @Column(column = "sign_in_description")
    private String sign_in_description;
    @Column(column = "signOutTime")
    private String signOutTime;
    @Column(column = "signOutCoordinate")
    private String signOutCoordinate;
    @Column(column = "sign_out_location")
    private String sign_out_location;
    @Column(column = "sign_out_photo")
    private String sign_out_photo;
    @Column(column = "sign_out_description")
    private String sign_out_description;
    @Column(column = "record_audio")
    private String record_audio;
    /**
     * answerTime is also text, against an int of seconds in UpdateInfo, so a value such as 125
     * seconds must be converted to "125" or back when moving data across.
     */
    @Column(column = "answerTime")
    private String answerTime;
    @Column(column = "create_time")
    private String create_time;
    /**
     * Some fields have no counterpart in UpdateInfo: the review fields approval_advice and
     * reject_reason, plus userName, status, create_time, ans_code and ans_id. Likewise,
     * UpdateInfo's upload-state and storage fields have none here.
     */
    @Column(column = "approval_advice")
    private String approval_advice;//审核意见
    @Column(column = "reject_reason")
    private String reject_reason;//驳回原因
    @Column(column = "value2")
    private String value2;//区域描述

    /**
     * getId returns the key column, which is null on a fresh object until setId is called.
     */
    public String getId() {
        return id;
    }

    /**
     * setId changes the value the ORM uses to locate this row, so changing it on a loaded object
     * points a later update or delete at another case's row.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Getters and setters carry no checks or conversions: null, empty strings and untrimmed text
     * are stored and returned exactly as given.
     */
    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getSub_project_id() {
        return sub_project_id;
    }

    public void setSub_project_id(String sub_project_id) {
        this.sub_project_id = sub_project_id;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public String getQue_version_id() {
        return que_version_id;
    }

    public void setQue_version_id(String que_version_id) {
        this.que_version_id = que_version_id;
    }

    public String getQue_json() {
        return que_json;
    }

    public void setQue_json(String que_json) {
        this.que_json = que_json;
    }

    /**
     * Returns the stored JSON text unchanged; callers parse it themselves.
     */
    public String getAnswer_json() {
        return answer_json;
    }

    public void setAnswer_json(String answer_json) {
        this.answer_json = answer_json;
    }

    public String getAns_code() {
        return ans_code;
    }

    public void setAns_code(String ans_code) {
        this.ans_code = ans_code;
    }

    public String getAns_id() {
        return ans_id;
    }

    public void setAns_id(String ans_id) {
        this.ans_id = ans_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getDataIndexId() {
        return dataIndexId;
    }

    public void setDataIndexId(String dataIndexId) {
        this.dataIndexId = dataIndexId;
    }

    public String getDataIndexCode() {
        return dataIndexCode;
    }

    public void setDataIndexCode(String dataIndexCode) {
        this.dataIndexCode = dataIndexCode;
    }

    public String getDataIndexName() {
        return dataIndexName;
    }

    public void setDataIndexName(String dataIndexName) {
        this.dataIndexName = dataIndexName;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getSignInCoordinate() {
        return signInCoordinate;
    }

    public void setSignInCoordinate(String signInCoordinate) {
        this.signInCoordinate = signInCoordinate;
    }

    public String getSign_in_location() {
        return sign_in_location;
    }

    public void setSign_in_location(String sign_in_location) {
        this.sign_in_location = sign_in_location;
    }

    public String getSign_in_photo() {
        return sign_in_photo;
    }

    public void setSign_in_photo(String sign_in_photo) {
        this.sign_in_photo = sign_in_photo;
    }

    public String getSign_in_description() {
        return sign_in_description;
    }

    public void setSign_in_description(String sign_in_description) {
        this.sign_in_description = sign_in_description;
    }

    public String getSignOutTime() {
        return signOutTime;
    }

    public void setSignOutTime(String signOutTime) {
        this.signOutTime = signOutTime;
    }

    public String getSignOutCoordinate() {
        return signOutCoordinate;
    }

    public void setSignOutCoordinate(String signOutCoordinate) {
        this.signOutCoordinate = signOutCoordinate;
    }

    public String getSign_out_location() {
        return sign_out_location;
    }

    public void setSign_out_location(String sign_out_location) {
        this.sign_out_location = sign_out_location;
    }

    public String getSign_out_photo() {
        return sign_out_photo;
    }

    public void setSign_out_photo(String sign_out_photo) {
        this.sign_out_photo = sign_out_photo;
    }

    public String getSign_out_description() {
        return sign_out_description;
    }

    public void setSign_out_description(String sign_out_description) {
        this.sign_out_description = sign_out_description;
    }

    public String getRecord_audio() {
        return record_audio;
    }

    public void setRecord_audio(String record_audio) {
        this.record_audio = record_audio;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getApproval_advice() {
        return approval_advice;
    }

    public void setApproval_advice(String approval_advice) {
        this.approval_advice = approval_advice;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    /**
     * value2 has the same column name and comment as value2 in UpdateInfo and UpdateInfo_HC, but
     * the three classes map to separate tables, so their values are kept apart.
     */
    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }
}

/*
 * Describes one report entry and its review outcome as mutable properties with no logic, including
 * sign-in and sign-out details, questionnaire and answer JSON, and area, user and operation
 * fields.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so adding or removing any of these fields
 * changes the identifier the JVM computes and can break reading instances serialized before the
 * change.
 */
public class ReportItem implements Serializable {

    /**
     * The fields mix snake_case and camelCase, and each getter and setter follows its own field's
     * spelling, so bean-style property names sit side by side as reject_reason and dataIndexName.
     * Anything that matches properties by name has to use exactly these forms.
     */
    private String reject_reason;
    private String approval_advice;
    private String status;
    /**
     * The sign-in and sign-out photo, description and location are six independent Strings, and
     * setting one side leaves the other side null or unchanged.
     */
    private String sign_in_photo;
    private String sign_in_description;
    private String sign_in_location;
    private String sign_out_description;
    private String sign_out_location;
    private String sign_out_photo;
    private String taskId;
    private String questionnaireId;
    private String record_audio;
    private String project_id;
    private String current_base_id;
    private String ans_id;	//修改问卷的ID
    /**
     * que_json and answer_json are separate raw JSON strings. Nothing here checks that the answers
     * fit the questionnaire, or that either matches que_version_id.
     */
    private String que_json;	//原始json数据
    private String answer_json;	//答案json数据
    private String que_version_id;	//问卷版本号
    /**
     * sub_project_id and project_id are stored independently, and neither setter reads or changes
     * the other.
     */
    private String sub_project_id;
    /**
     * A String rather than a date type, so any ordering of reports by this value is textual unless
     * a caller parses it first.
     */
    private String create_time;
    private String dataIndexName;
    private String areaName;
    private String userName;
    private String terminalType;
    private String operateId;
    private String totalAreaName;
    /**
     * Named as a count but held as a String, so arithmetic needs a parse. For example,
     * Integer.parseInt turns "3" into 3 but throws NumberFormatException for null or an empty
     * string.
     */
    private String attachmentNum;
    /**
     * operateIsDeleted is the only primitive field, so an unset instance reads 0 here while every
     * String field reads null.
     */
    private int  operateIsDeleted;

    public int getOperateIsDeleted() {
        return operateIsDeleted;
    }

    public void setOperateIsDeleted(int operateIsDeleted) {
        this.operateIsDeleted = operateIsDeleted;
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

    public String getAttachmentNum() {
        return attachmentNum;
    }

    public void setAttachmentNum(String attachmentNum) {
        this.attachmentNum = attachmentNum;
    }

    public String getTotalAreaName() {
        return totalAreaName;
    }

    public void setTotalAreaName(String totalAreaName) {
        this.totalAreaName = totalAreaName;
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

    public String getRecord_audio() {
        return record_audio;
    }

    public void setRecord_audio(String record_audio) {
        this.record_audio = record_audio;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSub_project_id() {
        return sub_project_id;
    }

    public void setSub_project_id(String sub_project_id) {
        this.sub_project_id = sub_project_id;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getAns_id() {
        return ans_id;
    }

    public void setAns_id(String ans_id) {
        this.ans_id = ans_id;
    }

    public String getQue_version_id() {
        return que_version_id;
    }

    public void setQue_version_id(String que_version_id) {
        this.que_version_id = que_version_id;
    }

    public String getReject_reason() {
        return reject_reason;
    }

    public void setReject_reason(String reject_reason) {
        this.reject_reason = reject_reason;
    }

    public String getApproval_advice() {
        return approval_advice;
    }

    public void setApproval_advice(String approval_advice) {
        this.approval_advice = approval_advice;
    }

    public String getSign_out_photo() {
        return sign_out_photo;
    }

    public void setSign_out_photo(String sign_out_photo) {
        this.sign_out_photo = sign_out_photo;
    }

    public String getAnswer_json() {
        return answer_json;
    }

    public void setAnswer_json(String answer_json) {
        this.answer_json = answer_json;
    }

    public String getQue_json() {
        return que_json;
    }

    public void setQue_json(String que_json) {
        this.que_json = que_json;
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

    public String getSign_out_description() {
        return sign_out_description;
    }

    public void setSign_out_description(String sign_out_description) {
        this.sign_out_description = sign_out_description;
    }

    public String getDataIndexName() {
        return dataIndexName;
    }

    public void setDataIndexName(String dataIndexName) {
        this.dataIndexName = dataIndexName;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getSign_in_location() {
        return sign_in_location;
    }

    public void setSign_in_location(String sign_in_location) {
        this.sign_in_location = sign_in_location;
    }

    public String getSign_out_location() {
        return sign_out_location;
    }

    public void setSign_out_location(String sign_out_location) {
        this.sign_out_location = sign_out_location;
    }

    public String getCurrent_base_id() {
        return current_base_id;
    }

    public void setCurrent_base_id(String current_base_id) {
        this.current_base_id = current_base_id;
    }

    /**
     * operateId and operateIsDeleted are separate fields, and setting a new operateId does not
     * reset the deleted flag.
     */
    public String getOperateId() {
        return operateId;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }
}

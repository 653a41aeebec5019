/*
 * Maps one locally kept report-survey record to an xUtils table keyed by an int _id. A record
 * holds the case ID, a per-survey UUID, project and task identifiers, area and data-index fields,
 * questionnaire and answer JSON text, answer duration, sign-in and sign-out details, upload states
 * and several storage fields. Fields are filled and read one by one through plain getters and
 * setters; nothing here validates or derives a value. Because it is Serializable with only String,
 * int and Date fields, a record can be handed whole to another screen in a Bundle.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.Date;

/**
 * 上报：一次调研的本地记录
 */
public class UpdateInfo implements Serializable {

    /**
     * _id is the table key and has no accessor, so only the ORM reads or writes it. The case ID
     * below is an ordinary column, so several rows may hold the same case ID.
     */
    @Id(column = "_id")
    @Column(column = "_id")
    private int _id;
    /**
     * Because id is not the key, a null or empty case ID is allowed at the table level.
     */
    @Column(column = "id")
    private String id;//案件ID
    /**
     * newRepotItemID is also an ordinary column, so nothing at the table level stops two rows from
     * sharing one.
     */
    @Column(column = "newRepotItemID")
    private String newRepotItemID;//本次调研的UUID
    @Column(column = "projectID")
    private String projectID;//项目ID
    @Column(column = "subProjectID")
    private String subProjectID;//子项目ID
    @Column(column = "taskID")
    private String taskID;//任务ID
    @Column(column = "projectName")
    private String projectName;//项目名称
    @Column(column = "areaId")
    private String areaId;
    @Column(column = "areaCode")
    private String areaCode;
    @Column(column = "areaName")
    private String areaName;
    /**
     * totalAreaName sits beside areaName as a separate column; this class does not build one from
     * the other.
     */
    @Column(column = "totalAreaName")
    private String totalAreaName;
    @Column(column = "dataIndexId")
    private String dataIndexId;
    @Column(column = "dataIndexCode")
    private String dataIndexCode;
    @Column(column = "dataIndexName")
    private String dataIndexName;
    /**
     * questionnaire and answerJson are raw JSON text, stored and returned unparsed.
     */
    @Column(column = "questionnaire")
    private String questionnaire;//问卷信息json
    @Column(column = "questionnaireID")
    private String questionnaireID;
    @Column(column = "queVersionID")
    private String queVersionID;
    @Column(column = "answerJson")
    private String answerJson;
    /**
     * answerTime is an int, so an unset record reads 0 rather than null; ReportItemUpdate keeps
     * the same kind of value as text.
     */
    @Column(column = "answerTime")
    private int answerTime;//答题时长(秒)
    @Column(column = "terminalType")
    private String terminalType;
    /**
     * signInTime and signOutTime are Date objects that stay null until set; a survey with only a
     * sign-in has a null signOutTime.
     */
    @Column(column = "signInTime")
    private Date signInTime;
    @Column(column = "signInLocation")
    private String signInLocation;
    @Column(column = "signInCoordinate")
    private String signInCoordinate;
    @Column(column = "signInPhoto")
    private String signInPhoto;
    @Column(column = "signInDescription")
    private String signInDescription;
    @Column(column = "signOutTime")
    private Date signOutTime;
    @Column(column = "signOutLocation")
    private String signOutLocation;
    @Column(column = "signOutCoordinate")
    private String signOutCoordinate;
    @Column(column = "signOutPhoto")
    private String signOutPhoto;
    @Column(column = "signOutDescription")
    private String signOutDescription;
    /**
     * recordAudio is a single text column, so a record carries one value for its whole-survey
     * recording.
     */
    @Column(column = "recordAudio")
    private String recordAudio;//全局录音
    /**
     * uploadType and value1 are free text with no enum behind them, so any code that compares them
     * must use exactly the strings other code writes.
     */
    @Column(column = "uploadType")
    private String uploadType;//未上报/上报成功/上报失败
    @Column(column = "value1")
    private String value1;//图片,音频上传状态
    /**
     * value2, value3 and value11 are generic text columns; this class accepts any text in them,
     * and their meaning is set only by the code that writes them.
     */
    @Column(column = "value2")
    private String value2;//区域描述
    @Column(column = "value3")
    private String value3;//阿里云目录hash
    @Column(column = "value11")
    private String value11;//有网/无网
    /**
     * areaInfo and dataindexInfo are text columns separate from areaId, areaCode and areaName;
     * setting one does not update the others.
     */
    @Column(column = "areaInfo")
    private String areaInfo;
    @Column(column = "dataindexInfo")
    private String dataindexInfo;
    /**
     * The dir_ and yasuobao columns, like areaCode, areaInfo and dataindexInfo, exist only in this
     * class and not in UpdateInfo_HC. Code that handles both record kinds alike cannot rely on
     * them.
     */
    @Column(column = "dir_case")
    private String dir_case;
    @Column(column = "dir_pic")
    private String dir_pic;
    @Column(column = "dir_audio")
    private String dir_audio;
    @Column(column = "dir_video")
    private String dir_video;
    @Column(column = "dir_yasuobao")
    private String dir_yasuobao;
    @Column(column = "aliyun_yasuobao")
    private String aliyun_yasuobao;
    @Column(column = "local_yasuobao")
    private String local_yasuobao;

    /**
     * Returns the case ID column, not the table key _id.
     */
    public String getId() {
        return id;
    }

    /**
     * Setters take any value, including null and empty strings, and store it unchanged.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the per-survey UUID as stored; this class never generates one, so a new record has
     * null until setNewRepotItemID is called.
     */
    public String getNewRepotItemID() {
        return newRepotItemID;
    }

    public void setNewRepotItemID(String newRepotItemID) {
        this.newRepotItemID = newRepotItemID;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getSubProjectID() {
        return subProjectID;
    }

    public void setSubProjectID(String subProjectID) {
        this.subProjectID = subProjectID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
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

    public String getTotalAreaName() {
        return totalAreaName;
    }

    public void setTotalAreaName(String totalAreaName) {
        this.totalAreaName = totalAreaName;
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

    public String getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(String questionnaire) {
        this.questionnaire = questionnaire;
    }

    public String getQuestionnaireID() {
        return questionnaireID;
    }

    public void setQuestionnaireID(String questionnaireID) {
        this.questionnaireID = questionnaireID;
    }

    public String getQueVersionID() {
        return queVersionID;
    }

    public void setQueVersionID(String queVersionID) {
        this.queVersionID = queVersionID;
    }

    public String getAnswerJson() {
        return answerJson;
    }

    public void setAnswerJson(String answerJson) {
        this.answerJson = answerJson;
    }

    /**
     * Returns whole seconds; for example, 2 minutes 5 seconds of answering is 125.
     */
    public int getAnswerTime() {
        return answerTime;
    }

    /**
     * Accepts negative values too; no range check is made.
     */
    public void setAnswerTime(int answerTime) {
        this.answerTime = answerTime;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Hands out the stored Date itself, so a caller that modifies it changes the record.
     */
    public Date getSignInTime() {
        return signInTime;
    }

    /**
     * The Date passed in is stored by reference, so changing that Date object later also changes
     * this record.
     */
    public void setSignInTime(Date signInTime) {
        this.signInTime = signInTime;
    }

    public String getSignInLocation() {
        return signInLocation;
    }

    public void setSignInLocation(String signInLocation) {
        this.signInLocation = signInLocation;
    }

    public String getSignInCoordinate() {
        return signInCoordinate;
    }

    public void setSignInCoordinate(String signInCoordinate) {
        this.signInCoordinate = signInCoordinate;
    }

    public String getSignInPhoto() {
        return signInPhoto;
    }

    public void setSignInPhoto(String signInPhoto) {
        this.signInPhoto = signInPhoto;
    }

    public String getSignInDescription() {
        return signInDescription;
    }

    public void setSignInDescription(String signInDescription) {
        this.signInDescription = signInDescription;
    }

    public Date getSignOutTime() {
        return signOutTime;
    }

    public void setSignOutTime(Date signOutTime) {
        this.signOutTime = signOutTime;
    }

    public String getSignOutLocation() {
        return signOutLocation;
    }

    public void setSignOutLocation(String signOutLocation) {
        this.signOutLocation = signOutLocation;
    }

    public String getSignOutCoordinate() {
        return signOutCoordinate;
    }

    public void setSignOutCoordinate(String signOutCoordinate) {
        this.signOutCoordinate = signOutCoordinate;
    }

    public String getSignOutPhoto() {
        return signOutPhoto;
    }

    public void setSignOutPhoto(String signOutPhoto) {
        this.signOutPhoto = signOutPhoto;
    }

    public String getSignOutDescription() {
        return signOutDescription;
    }

    public void setSignOutDescription(String signOutDescription) {
        this.signOutDescription = signOutDescription;
    }

    public String getRecordAudio() {
        return recordAudio;
    }

    public void setRecordAudio(String recordAudio) {
        this.recordAudio = recordAudio;
    }

    /**
     * Returns null for a record whose upload state was never set.
     */
    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue11() {
        return value11;
    }

    public void setValue11(String value11) {
        this.value11 = value11;
    }

    public String getAreaInfo() {
        return areaInfo;
    }

    public void setAreaInfo(String areaInfo) {
        this.areaInfo = areaInfo;
    }

    public String getDataindexInfo() {
        return dataindexInfo;
    }

    public void setDataindexInfo(String dataindexInfo) {
        this.dataindexInfo = dataindexInfo;
    }

    public String getDir_case() {
        return dir_case;
    }

    public void setDir_case(String dir_case) {
        this.dir_case = dir_case;
    }

    public String getDir_pic() {
        return dir_pic;
    }

    public void setDir_pic(String dir_pic) {
        this.dir_pic = dir_pic;
    }

    public String getDir_audio() {
        return dir_audio;
    }

    public void setDir_audio(String dir_audio) {
        this.dir_audio = dir_audio;
    }

    public String getDir_video() {
        return dir_video;
    }

    public void setDir_video(String dir_video) {
        this.dir_video = dir_video;
    }

    public String getDir_yasuobao() {
        return dir_yasuobao;
    }

    public void setDir_yasuobao(String dir_yasuobao) {
        this.dir_yasuobao = dir_yasuobao;
    }

    /**
     * aliyun_yasuobao and local_yasuobao are separate columns; setting one leaves the other
     * unchanged.
     */
    public String getAliyun_yasuobao() {
        return aliyun_yasuobao;
    }

    public void setAliyun_yasuobao(String aliyun_yasuobao) {
        this.aliyun_yasuobao = aliyun_yasuobao;
    }

    public String getLocal_yasuobao() {
        return local_yasuobao;
    }

    public void setLocal_yasuobao(String local_yasuobao) {
        this.local_yasuobao = local_yasuobao;
    }
}

/*
 * Maps one xUtils table row for a received task token, together with the project, sub-project and
 * questionnaire IDs and names it was issued for, the time it arrived and a text tag in value1.
 * Each getter and setter just reads or writes its field.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * Unlike the survey record classes, this one is not Serializable, so it cannot be passed whole as
 * a Serializable extra.
 */
public class TokenInfo {

    /**
     * _id is the int key and has no getter or setter, so only the ORM reads or writes it.
     */
    @Id(column = "_id")
    @Column(column = "_id")
    private int _id;
    @Column(column = "token")
    private String token;//任务令牌
    @Column(column = "projectID")
    private String projectID;
    @Column(column = "projectName")
    private String projectName;
    @Column(column = "subProjectID")
    private String subProjectID;
    @Column(column = "subProjectName")
    private String subProjectName;
    @Column(column = "questionnaireID")
    private String questionnaireID;
    @Column(column = "questionnaireName")
    private String questionnaireName;
    /**
     * receiveTime is stored as text, not a Date, so its format and sort order are whatever the
     * caller wrote.
     */
    @Column(column = "receiveTime")
    private String receiveTime;//接收任务时间
    @Column(column = "value1")
    private String value1;//上报/核查

    public String getToken() {
        return token;
    }

    /**
     * Stores a null or empty token as given; no check is made.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getSubProjectID() {
        return subProjectID;
    }

    public void setSubProjectID(String subProjectID) {
        this.subProjectID = subProjectID;
    }

    public String getSubProjectName() {
        return subProjectName;
    }

    public void setSubProjectName(String subProjectName) {
        this.subProjectName = subProjectName;
    }

    public String getQuestionnaireID() {
        return questionnaireID;
    }

    public void setQuestionnaireID(String questionnaireID) {
        this.questionnaireID = questionnaireID;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public void setQuestionnaireName(String questionnaireName) {
        this.questionnaireName = questionnaireName;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }
}

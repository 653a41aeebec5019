/*
 * Serializable bean for a project's report settings. It holds int values for watermark, audio
 * recording, sign-in and sign-out, answer modify and download, data index and area, plus the
 * report questionnaire's id and title. ProjectConfig carries one of these as its configReportVo,
 * and each value is read and written through plain getters and setters with no checks.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
 * removing or retyping a field changes that id, and previously serialized instances then fail to
 * deserialize.
 */
public class ConfigReportVo implements Serializable{

    /**
     * Each int field is 0 until set, so a 0 cannot be told apart from a value that was never
     * filled in.
     */
    private int isWatermark;
    private int isAudioRecord;
    private int isSignIn;
    private int isSignOut;
    private int reportQuestionnaireId;
    /**
     * The title is the only reference field and stays null until set; check it before use.
     */
    private String reportQuestionnaireTitle;

    private int isAnswerModify;
    private int hasDataIndex;
    private int hasArea;
    private int isAnswerDownload;

    public int getIsAnswerModify() {
        return isAnswerModify;
    }

    public void setIsAnswerModify(int isAnswerModify) {
        this.isAnswerModify = isAnswerModify;
    }

    public int getHasDataIndex() {
        return hasDataIndex;
    }

    public void setHasDataIndex(int hasDataIndex) {
        this.hasDataIndex = hasDataIndex;
    }

    public int getHasArea() {
        return hasArea;
    }

    public void setHasArea(int hasArea) {
        this.hasArea = hasArea;
    }

    public int getIsAnswerDownload() {
        return isAnswerDownload;
    }

    public void setIsAnswerDownload(int isAnswerDownload) {
        this.isAnswerDownload = isAnswerDownload;
    }

    public int getIsWatermark() {
        return isWatermark;
    }

    public void setIsWatermark(int isWatermark) {
        this.isWatermark = isWatermark;
    }

    public int getIsAudioRecord() {
        return isAudioRecord;
    }

    public void setIsAudioRecord(int isAudioRecord) {
        this.isAudioRecord = isAudioRecord;
    }

    public int getIsSignIn() {
        return isSignIn;
    }

    public void setIsSignIn(int isSignIn) {
        this.isSignIn = isSignIn;
    }

    public int getIsSignOut() {
        return isSignOut;
    }

    public void setIsSignOut(int isSignOut) {
        this.isSignOut = isSignOut;
    }

    public int getReportQuestionnaireId() {
        return reportQuestionnaireId;
    }

    public void setReportQuestionnaireId(int reportQuestionnaireId) {
        this.reportQuestionnaireId = reportQuestionnaireId;
    }

    public String getReportQuestionnaireTitle() {
        return reportQuestionnaireTitle;
    }

    public void setReportQuestionnaireTitle(String reportQuestionnaireTitle) {
        this.reportQuestionnaireTitle = reportQuestionnaireTitle;
    }
}

/*
 * Holds a project's report settings as seven int switches and an Integer audit level cap, with
 * every switch starting at 0 when an instance is constructed.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * 上报配置
 */
public class ReportConfigOut implements Serializable {
    private String projectId;		//项目ID
    /**
     * The explicit 0 initialisers equal Java's default for int, so they document the starting
     * value rather than change it. Because the flags are plain ints, nothing here restricts them
     * to 0 and 1.
     */
    private int isSignIn = 0;			//是否拍照签到
    private int isSignOut = 0;			//是否拍照签退
    private int isWatermark = 0;		//是否支持拍照自动添加水印
    private int isAudioRecord = 0	;		//是否录音
    private int isTrackRecord = 0;	//是否轨迹记录
    private int isAnswerModify = 0;		//是否可修改已提交问卷
    private int isAreaRepeatable = 0;	//是否支持区域重复
    /**
     * Has no initialiser, so a new instance returns null here, and reading it into an int without
     * a null check throws NullPointerException.
     */
    private Integer maxAuditLevelCode;//审核层级最大值
    public String getProjectId() {
        return projectId;
    }
    public void setProjectId(String projectId) {
        this.projectId = projectId;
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
    public int getIsTrackRecord() {
        return isTrackRecord;
    }
    public void setIsTrackRecord(int isTrackRecord) {
        this.isTrackRecord = isTrackRecord;
    }
    public int getIsAnswerModify() {
        return isAnswerModify;
    }
    public void setIsAnswerModify(int isAnswerModify) {
        this.isAnswerModify = isAnswerModify;
    }
    public int getIsAreaRepeatable() {
        return isAreaRepeatable;
    }
    public void setIsAreaRepeatable(int isAreaRepeatable) {
        this.isAreaRepeatable = isAreaRepeatable;
    }
    public Integer getMaxAuditLevelCode() {
        return maxAuditLevelCode;
    }
    public void setMaxAuditLevelCode(Integer maxAuditLevelCode) {
        this.maxAuditLevelCode = maxAuditLevelCode;
    }

}

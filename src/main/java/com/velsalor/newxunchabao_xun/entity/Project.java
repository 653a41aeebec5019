/*
 * Carries one project's settings as mutable properties with no behaviour, mixing int switches for
 * picture, audio, video and track, report-status Strings, and a few identifiers.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the identifier the JVM computes changes
 * with the field set.
 */
public class Project implements Serializable {

	private String id;
	private String name;//项目名称
	private String description;//项目描述
	/**
	 * projectID is a separate field from id. Each has its own accessors, and setting either one
	 * leaves the other as it was.
	 */
	private String projectID;//项目ID
	private int isNeedPicture;	//是否需要拍照
	private int isNeedAudio;	//是否需要录音
	private int isNeedVideo;	//是否需要录像
	private int type;	//项目类型
	private String report_questionnaire_id;	//子问卷id
	/**
	 * REPORT_SUCCESS, REPORT_REJECT and REPORT_PASS look like constants but are mutable
	 * per-instance fields. Their setters assign from parameters such as rEPORT_SUCCESS, which
	 * differ from the field only in case, so Java resolves the bare name to the field without
	 * this.
	 */
	private String REPORT_SUCCESS;//上报成功
    private String REPORT_REJECT; //上报驳回
    private String REPORT_PASS;//上报通过
    private String spId;//分配人id
    private int is_audio_record;//是否录音
    /**
     * histroy_track keeps that spelling in its accessors, getHistroy_track and setHistroy_track.
     * It is an int stored separately from is_track_record, and each reads 0 until set.
     */
    private int histroy_track;//轨迹
	private int is_track_record;//是否轨迹
	private String createTime;
	private String no;
	/**
	 * An int with no initialiser, so a project never given a value reports 0.
	 */
	private int abnormalNum; //异常个数

	public int getAbnormalNum() {
		return abnormalNum;
	}

	public void setAbnormalNum(int abnormalNum) {
		this.abnormalNum = abnormalNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public int getIs_track_record() {
		return is_track_record;
	}

	public void setIs_track_record(int is_track_record) {
		this.is_track_record = is_track_record;
	}

	public int getHistroy_track() {
		return histroy_track;
	}

	public void setHistroy_track(int histroy_track) {
		this.histroy_track = histroy_track;
	}

	public int getIs_audio_record() {
		return is_audio_record;
	}
	public void setIs_audio_record(int is_audio_record) {
		this.is_audio_record = is_audio_record;
	}
	/**
	 * The accessors keep the fields' underscores, so bean-style property names are
	 * report_questionnaire_id, is_audio_record and so on. This getter's setter appears further
	 * down.
	 */
	public String getReport_questionnaire_id() {
		return report_questionnaire_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSpId() {
		return spId;
	}
	public void setSpId(String spId) {
		this.spId = spId;
	}
	public String getREPORT_SUCCESS() {
		return REPORT_SUCCESS;
	}
	public void setREPORT_SUCCESS(String rEPORT_SUCCESS) {
		REPORT_SUCCESS = rEPORT_SUCCESS;
	}
	public String getREPORT_REJECT() {
		return REPORT_REJECT;
	}
	public void setREPORT_REJECT(String rEPORT_REJECT) {
		REPORT_REJECT = rEPORT_REJECT;
	}
	public String getREPORT_PASS() {
		return REPORT_PASS;
	}
	public void setREPORT_PASS(String rEPORT_PASS) {
		REPORT_PASS = rEPORT_PASS;
	}
	public void setReport_questionnaire_id(String report_questionnaire_id) {
		this.report_questionnaire_id = report_questionnaire_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getIsNeedVideo() {
		return isNeedVideo;
	}
	public void setIsNeedVideo(int isNeedVideo) {
		this.isNeedVideo = isNeedVideo;
	}
	public int getIsNeedAudio() {
		return isNeedAudio;
	}
	public void setIsNeedAudio(int isNeedAudio) {
		this.isNeedAudio = isNeedAudio;
	}
	public int getIsNeedPicture() {
		return isNeedPicture;
	}
	public void setIsNeedPicture(int isNeedPicture) {
		this.isNeedPicture = isNeedPicture;
	}
	public String getProjectID() {
		return projectID;
	}
	public void setProjectID(String projectID) {
		this.projectID = projectID;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Represents one locally stored task row through xUtils DbUtils annotations, where the string in
 * each @Column, not the Java field name, fixes the table column that the value is saved to and
 * loaded from.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so any change to the field set changes the
 * JVM-computed identifier and can break reading instances serialized before the change.
 */
public class MyTask implements Serializable {

    @Id(column = "id")
	@Column(column = "id")
	private String id;
	@Column(column = "name")
	private String name;//任务名称
	@Column(column = "createTime")
	private String createTime;//发布时间
	@Column(column = "userId")
	private String userId;//调研登录id
	@Column(column = "spId")
	private String spId;//接收任务用户id
	@Column(column = "areaCode")
	private String areaCode;//领取调研区域的区域CODE
	@Column(column = "type")
	private String type;//任务状态
	@Column(column = "areaId")
	private String areaId;//区域id
	@Column(column = "projectId")
	private String projectId;//项目id
	@Column(column = "projectName")
	private String projectName;//项目名称
	@Column(column = "receiveType")
	private String receiveType;//接收类型
	@Column(column = "areaDescription")
	private String areaDescription;//任务调研区域描述
	@Column(column = "areaName")
	private String areaName;//任务调研区域
	/**
	 * isSignIn, isSignOut, isAudioRecord, isTrackRecord and isAnswerModify are int columns rather
	 * than booleans, so a task built by the constructor holds 0 in each until a setter runs. The
	 * same names appear in ReportConfigOut, but nothing in this class copies values from it.
	 */
	@Column(column = "isSignIn")
	private int isSignIn;//拍照签到
	@Column(column = "isSignOut")
	private int isSignOut;//拍照签退
    @Column(column = "isAudioRecord")
    private int isAudioRecord;//录音
    @Column(column = "isTrackRecord")
    private int isTrackRecord;//轨迹记录
    @Column(column = "isAnswerModify")
    private int isAnswerModify;//是否可修改已提交问卷
    /**
     * isReport is a String while the flags around it are int, so it is null until set and is
     * compared as text, not as a number.
     */
    @Column(column = "isReport")
	private String isReport;//判断是否是上报

    /**
     * status is an int column while type is a String column. They are separate fields, and setting
     * one does not change the other.
     */
    @Column(column = "status")
    private int status;
	@Column(column = "reformCreateTime")
    private String reformCreateTime;	//整改任务下发开始时间
	@Column(column = "currentAuditAdvice")
    private String currentAuditAdvice;	//驳回原因

	@Column(column = "answerBaseId")
    private String answerBaseId;
	@Column(column = "departmentName")
    private String departmentName;
	@Column(column = "departmentId")
    private String departmentId;
	@Column(column = "dataIndexName")
    private String dataIndexName;
	@Column(column = "dataIndexId")
    private String dataIndexId;
	/**
	 * Stored as an int, so a task that was never updated reads 0 here, just as isAreaRepeatable
	 * does.
	 */
	@Column(column = "isDownloadQueJson")
    private int isDownloadQueJson;	//区分下载问卷是否成功

	@Column(column = "questionnaireName")
    private String questionnaireName;	//问卷名称

	@Column(column = "isAreaRepeatable")
    private int isAreaRepeatable;	//调研区域是否支持重复调研
	/**
	 * isAbnormalCase is the only boolean column. Its accessors are isAbnormalCase() and
	 * setAbnormalCase(), which drop the "is" from the field name, so bean-style tools see a
	 * property named abnormalCase.
	 */
	@Column(column = "isAbnormalCase")
    private boolean isAbnormalCase;// 异常数据收集

    public boolean isAbnormalCase() {
        return isAbnormalCase;
    }

    public void setAbnormalCase(boolean abnormalCase) {
        isAbnormalCase = abnormalCase;
    }

    /**
     * Returns the int as stored. The flag with the same name in ReportConfigOut is a separate
     * value that nothing here reads.
     */
    public int getIsAreaRepeatable() {
		return isAreaRepeatable;
	}

	public void setIsAreaRepeatable(int isAreaRepeatable) {
		this.isAreaRepeatable = isAreaRepeatable;
	}

	public String getQuestionnaireName() {
		return questionnaireName;
	}

	public void setQuestionnaireName(String questionnaireName) {
		this.questionnaireName = questionnaireName;
	}

	public int getIsDownloadQueJson() {
		return isDownloadQueJson;
	}

	public void setIsDownloadQueJson(int isDownloadQueJson) {
		this.isDownloadQueJson = isDownloadQueJson;
	}

	public String getDataIndexId() {
		return dataIndexId;
	}

	public void setDataIndexId(String dataIndexId) {
		this.dataIndexId = dataIndexId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getAnswerBaseId() {
		return answerBaseId;
	}

	public void setAnswerBaseId(String answerBaseId) {
		this.answerBaseId = answerBaseId;
	}

	public String getDataIndexName() {
		return dataIndexName;
	}

	public void setDataIndexName(String dataIndexName) {
		this.dataIndexName = dataIndexName;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getCurrentAuditAdvice() {
		return currentAuditAdvice;
	}

	public void setCurrentAuditAdvice(String currentAuditAdvice) {
		this.currentAuditAdvice = currentAuditAdvice;
	}

	public String getReformCreateTime() {
		return reformCreateTime;
	}

	public void setReformCreateTime(String reformCreateTime) {
		this.reformCreateTime = reformCreateTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsAnswerModify() {
        return isAnswerModify;
    }

    public void setIsAnswerModify(int isAnswerModify) {
        this.isAnswerModify = isAnswerModify;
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

    public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getIsReport() {
		return isReport;
	}
	public void setIsReport(String isReport) {
		this.isReport = isReport;
	}
	public String getAreaDescription() {
		return areaDescription;
	}
	public void setAreaDescription(String areaDescription) {
		this.areaDescription = areaDescription;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSpId() {
		return spId;
	}
	public void setSpId(String spId) {
		this.spId = spId;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	/**
	 * areaId, areaCode, areaName and areaDescription are four independent String columns, and
	 * setting any one leaves the others untouched and possibly null.
	 */
	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
    /**
     * receiveType is a String column with no default, so a task whose value was never set returns
     * null here.
     */
    public String getReceiveType() {
        return receiveType;
    }
    public void setReceiveType(String receiveType) {
        this.receiveType = receiveType;
    }
}

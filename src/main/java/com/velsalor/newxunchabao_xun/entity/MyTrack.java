/*
 * Maps one recorded track to an xUtils database table, one column per field, with the column names
 * set in each @Column annotation. It holds the project, sub-project and task ids the track belongs
 * to, plus start and end times, addresses, distance and upload state, all stored as strings.
 * Because it is Serializable, a track can also travel in a Bundle.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * 轨迹
 */
public class MyTrack implements Serializable {

    /**
     * _id is the key column and has no getter or setter, so only the database layer reads or fills
     * it.
     */
    @Id(column = "_id")
    @Column(column = "_id")
    private int _id;
    @Column(column = "projectId")
    private String projectId;
    /**
     * Queries must use the column name sub_project_id, which does not follow the style of
     * projectId and taskId.
     */
    @Column(column = "sub_project_id")
    private String sub_project_id;
    @Column(column = "taskId")
    private String taskId;
    /**
     * Every part of this format is zero-padded and of fixed width, so comparing two such strings
     * as text gives the same order as comparing the times.
     */
    @Column(column = "startTime")
    private String startTime;//yyyy-MM-dd HH:mm:ss
    /**
     * No format is enforced here, and nothing checks that this time is later than startTime.
     */
    @Column(column = "endTime")
    private String endTime;
    @Column(column = "intervalTime")
    private String intervalTime;
    /**
     * This is free text, so checks against the three states must match the exact strings, such as
     * 未上传.
     */
    @Column(column = "uploadType")
    private String uploadType;//未上传/上传失败/已上传
    @Column(column = "sid")
    private String sid;
    @Column(column = "tid")
    private String tid;
    @Column(column = "trid")
    private String trid;
    @Column(column = "webkey")
    private String webkey;
    @Column(column = "startAddress")
    private String startAddress;
    @Column(column = "endAddress")
    private String endAddress;
    /**
     * Stored as text, so callers must parse it before doing arithmetic.
     */
    @Column(column = "distance")
    private String distance;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(String intervalTime) {
        this.intervalTime = intervalTime;
    }

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTrid() {
        return trid;
    }

    public void setTrid(String trid) {
        this.trid = trid;
    }

    public String getWebkey() {
        return webkey;
    }

    public void setWebkey(String webkey) {
        this.webkey = webkey;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}

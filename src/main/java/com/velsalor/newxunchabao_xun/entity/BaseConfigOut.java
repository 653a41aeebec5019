/*
 * Holds one project's base configuration as plain mutable properties with no logic of its own, so
 * each getter returns exactly what was last set or the Java default for that field.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without declaring a serialVersionUID, so the JVM derives one from the
 * class shape, and adding, removing or retyping a field can stop earlier serialized instances from
 * loading.
 */
public class BaseConfigOut implements Serializable {

    private String projectId;		//项目ID
    /**
     * The list and moduleTypeEnabledCode are independent fields, and setting one leaves the other
     * as it was.
     */
    private List<Integer> moduleTypeEnabledList;//普通题型(如单选、多选、文本等)和其它(拍照、录音等)
    private Integer moduleTypeEnabledCode;
    /**
     * A new instance reads 0 here and in hasDataIndex and onlineVersion, while the Integer fields
     * moduleTypeEnabledCode and reportQueGroupId read null, so unboxing those into an int without
     * a null check throws NullPointerException.
     */
    private int hasArea;			//是否锁定调研区域
    private int hasDataIndex;		//是否筛选调研指标
    private String areaAlias;		//调研区域别名
    private String dataIndexAlias;	//调研指标别名
    private int onlineVersion;		//项目正式版本
    private String status;		//项目是否上线
    private Integer reportQueGroupId;
    public String getProjectId() {
        return projectId;
    }
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
    /**
     * Returns the stored list itself rather than a copy, so changes made through the result alter
     * this object, and the setter keeps the caller's reference in the same way.
     */
    public List<Integer> getModuleTypeEnabledList() {
        return moduleTypeEnabledList;
    }
    public void setModuleTypeEnabledList(List<Integer> moduleTypeEnabledList) {
        this.moduleTypeEnabledList = moduleTypeEnabledList;
    }
    public Integer getModuleTypeEnabledCode() {
        return moduleTypeEnabledCode;
    }
    public void setModuleTypeEnabledCode(Integer moduleTypeEnabledCode) {
        this.moduleTypeEnabledCode = moduleTypeEnabledCode;
    }
    public Integer getReportQueGroupId() {
        return reportQueGroupId;
    }
    public void setReportQueGroupId(Integer reportQueGroupId) {
        this.reportQueGroupId = reportQueGroupId;
    }
    public int getHasArea() {
        return hasArea;
    }
    public void setHasArea(int hasArea) {
        this.hasArea = hasArea;
    }
    public int getHasDataIndex() {
        return hasDataIndex;
    }
    public void setHasDataIndex(int hasDataIndex) {
        this.hasDataIndex = hasDataIndex;
    }
    public String getAreaAlias() {
        return areaAlias;
    }
    public void setAreaAlias(String areaAlias) {
        this.areaAlias = areaAlias;
    }
    public String getDataIndexAlias() {
        return dataIndexAlias;
    }
    public void setDataIndexAlias(String dataIndexAlias) {
        this.dataIndexAlias = dataIndexAlias;
    }
    public int getOnlineVersion() {
        return onlineVersion;
    }
    public void setOnlineVersion(int onlineVersion) {
        this.onlineVersion = onlineVersion;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Serializable bean for a project's configuration. It holds the project id, version and status
 * strings, the area and data index aliases, an int process value and a nested ConfigReportVo of
 * report settings. Its state changes only through plain setters, with no validation or defaults.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * Serializing this object also serializes configReportVo, so ConfigReportVo must stay
 * Serializable. With no serialVersionUID declared, field changes break previously stored
 * instances.
 */
public class ProjectConfig implements Serializable{
    /**
     * The process value defaults to 0 and every String field defaults to null until set.
     */
    private int projectConfigProcess;
    private String projectId;
    /**
     * projectVersion : 版本号
     */

    private String status;
    private String projectVersion;
    private String areaAlias;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    /**
     * dataIndexAlias : 数据指标别名
     */

    private String dataIndexAlias;

    /**
     * This is null until setConfigReportVo is called, so a chained call such as
     * getConfigReportVo().getIsWatermark() throws NullPointerException on a freshly built
     * instance.
     */
    private ConfigReportVo configReportVo;


    public String getAreaAlias() {
        return areaAlias;
    }

    public void setAreaAlias(String areaAlias) {
        this.areaAlias = areaAlias;
    }

    public ConfigReportVo getConfigReportVo() {
        return configReportVo;
    }

    public void setConfigReportVo(ConfigReportVo configReportVo) {
        this.configReportVo = configReportVo;
    }

    public String getDataIndexAlias() {
        return dataIndexAlias;
    }

    public void setDataIndexAlias(String dataIndexAlias) {
        this.dataIndexAlias = dataIndexAlias;
    }

    public int getProjectConfigProcess() {
        return projectConfigProcess;
    }

    public void setProjectConfigProcess(int projectConfigProcess) {
        this.projectConfigProcess = projectConfigProcess;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }
}

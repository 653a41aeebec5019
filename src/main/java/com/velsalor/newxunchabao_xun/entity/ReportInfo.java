/*
 * Bundles a project's parameter sections as six plain String values, one per section, with no
 * parsing or validation.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * 项目参数配置
 */
public class ReportInfo implements Serializable {

    /**
     * baseConfigOut and reportConfigOut are Strings, not the BaseConfigOut and ReportConfigOut
     * types in this package, and nothing in this class converts between them. A caller that needs
     * those objects has to build them from the text itself.
     */
    private String baseConfigOut;//基础配置

    private String reportConfigOut;//上报配置

    /**
     * Like every field here, this is null until set.
     */
    private String area;//调研区域

    private String questionnaire;//问卷

    private String dataIndex;//调研指标

    private String projectConfig;//项目配置

    public String getBaseConfigOut() {
        return baseConfigOut;
    }

    public void setBaseConfigOut(String baseConfigOut) {
        this.baseConfigOut = baseConfigOut;
    }

    public String getReportConfigOut() {
        return reportConfigOut;
    }

    public void setReportConfigOut(String reportConfigOut) {
        this.reportConfigOut = reportConfigOut;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(String questionnaire) {
        this.questionnaire = questionnaire;
    }

    public String getDataIndex() {
        return dataIndex;
    }

    public void setDataIndex(String dataIndex) {
        this.dataIndex = dataIndex;
    }

    public String getProjectConfig() {
        return projectConfig;
    }

    public void setProjectConfig(String projectConfig) {
        this.projectConfig = projectConfig;
    }
}

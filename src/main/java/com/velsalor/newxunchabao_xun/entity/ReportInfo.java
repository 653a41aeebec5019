package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;

/**
 * 项目参数配置
 */
public class ReportInfo implements Serializable {

    private String baseConfigOut;//基础配置

    private String reportConfigOut;//上报配置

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
}

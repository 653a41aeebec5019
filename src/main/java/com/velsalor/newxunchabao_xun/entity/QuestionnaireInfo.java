/*
 * Carries one questionnaire's identifiers, its content as a raw JSON string and a list of data
 * index ids to ignore, without parsing or checking any of them.
 */
package com.velsalor.newxunchabao_xun.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 问卷信息
 */
public class QuestionnaireInfo implements Serializable {

    private String questionnaireId;	//问卷ID
    private String queVersionId;
    /**
     * Kept as an unparsed String, so malformed JSON only shows up where a caller parses it.
     */
    private String queJson;
    private List<String> ignoreDataIndexIdList; //筛选调研指标忽略列表
    /**
     * Returns the stored list reference, or null if it was never set, and the setter keeps the
     * caller's list without copying it.
     */
    public List<String> getIgnoreDataIndexIdList() {
        return ignoreDataIndexIdList;
    }

    public void setIgnoreDataIndexIdList(List<String> ignoreDataIndexIdList) {
        this.ignoreDataIndexIdList = ignoreDataIndexIdList;
    }

    public String getQueJson() {
        return queJson;
    }
    public void setQueJson(String queJson) {
        this.queJson = queJson;
    }
    public String getQueVersionId() {
        return queVersionId;
    }
    public void setQueVersionId(String queVersionId) {
        this.queVersionId = queVersionId;
    }
    public String getQuestionnaireId() {
        return questionnaireId;
    }
    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }
}

/*
 * Maps one question's answer to an xUtils table, linked to its report item through parentId.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 问卷中一道题的答案
 */
public class QuestionnaireChildEntity {

    @Id(column = "_id")
    @Column(column = "_id")
    private int _id;
    /**
     * Despite its name, this holds a newRepotItemID, so all answers of one report item share this
     * value.
     */
    @Column(column = "parentId")
    private String parentId;//newRepotItemID
    @Column(column = "name")
    private String name;//题目名称
    @Column(column = "questionType")
    private String questionType;//题型
    /**
     * Stored as a single string whatever the question type, so the caller must encode answers with
     * several parts.
     */
    @Column(column = "answer")
    private String answer;//答案

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}

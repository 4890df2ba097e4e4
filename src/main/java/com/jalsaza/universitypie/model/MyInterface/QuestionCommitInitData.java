/*
 * Single callback that takes the section index whose question data it should set up.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 提交子类问题后的接口
 */
public interface QuestionCommitInitData {

    void initQuestionData(int sectionIndex);
}

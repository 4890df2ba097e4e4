/*
 * Two callbacks: one sets up data for a section index, the other sets the selected child index.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 初始化问题数据的接口页面切换
 */
public interface QuestionViewPagerInitData {

    void InitQuestionData(int sectionIndex);

    void setChildSeledtedIndex(int childIndex);
}

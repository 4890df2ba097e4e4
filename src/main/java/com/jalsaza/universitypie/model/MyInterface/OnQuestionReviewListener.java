/*
 * Callback that receives a section type along with total and current question counts.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 结束问题看报告的接口
 */
public interface OnQuestionReviewListener {

    void onQuestionReview(int sectionType, int allQuestionCount, int currentQuestionCount);
}

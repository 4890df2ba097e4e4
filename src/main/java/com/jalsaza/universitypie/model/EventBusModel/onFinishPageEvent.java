/*
 * Names the page to finish and the page currently shown; both start as empty strings, not null.
 */
package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 结束界面的通知
 */
public class onFinishPageEvent {

    public String finishPageName = ""; // 被结束界面的名称

    public String currentPageName = ""; // 当前看到的界面
}

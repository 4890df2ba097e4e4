package com.jalsaza.universitypie.model.usuallyModel;

import java.io.Serializable;

/**
 *类描述：每日任务分享Model
 */
public class TaskShareBean implements Serializable{
    /**
     * type and id are free strings; nothing here limits them to the listed values.
     */
    public String type;     //和服务器协商，type有 weibo facebook twitter moments wxfriend 微博，facebook，twitter，朋友圈，微信好友
    public String id;       //和服务器协商，type有  LOAN_QUESTION_SHARE, ANSWER_QUESTION_SHARE向服务器传一个参数  答疑问提分享或者借用问答分享
}

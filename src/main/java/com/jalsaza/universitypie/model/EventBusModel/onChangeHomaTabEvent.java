package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 问答界面
 */
public class onChangeHomaTabEvent {

    /**
     * -1 marks each value as not set, so check for it before using tabIndex as an index.
     */
    public int tabIndex = -1; //tab下标
    public int subType = -1; //子类型
    public int extType = -1; //扩展
    public boolean isFromOther; //是否从其他无地方（如积分墙点击）跳转过来
}

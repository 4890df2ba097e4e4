/*
 * Holds a returned focus value and the index of the column whose state changed.
 */
package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 注意事项的状态变化
 */
public class onAttentionStateEvent {

    public int attentionIsFocus;//返回值
    public int attentionPosition;//栏目序号
}

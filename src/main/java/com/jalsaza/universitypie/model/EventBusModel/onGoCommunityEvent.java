package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 前往社区的通知
 */
public class onGoCommunityEvent {
}

/*
 * Holds a notification type code, its text content and an isReceive flag.
 */
package com.jalsaza.universitypie.model.EventBusModel;

public class onNewNotificationEvent {

    public int type;

    public String content;

    public boolean isReceive;
}

/*
 * Carries a single unread-message count in its num field.
 */
package com.jalsaza.universitypie.model.EventBusModel;

public class UnreadMessageNumChange {
    public int num;
}

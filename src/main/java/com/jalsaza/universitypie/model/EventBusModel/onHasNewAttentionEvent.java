/*
 * Carries one flag that tells whether new attention items exist.
 */
package com.jalsaza.universitypie.model.EventBusModel;

public class onHasNewAttentionEvent {

    public boolean hasNew;
}

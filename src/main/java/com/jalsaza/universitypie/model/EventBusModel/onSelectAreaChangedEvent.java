/*
 * Carries the chosen area id and name plus a numeric fromFlag, all starting at zero or empty.
 */
package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 选择的地区变化
 */
public class onSelectAreaChangedEvent {

    public int areaID = 0;
    public String areaName = "";
    public double fromFlag = 0;
}

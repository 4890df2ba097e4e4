/*
 * Carries the chosen school id and name plus a source flag stored as a double.
 */
package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 选择的学校变化通知
 */
public class onSelectSchoolChangedEvent {

    public int uni_id = 0;
    public String uni_name = "";
    public double fromFlag = 0; //0是无flag 10是校友录的修改学校
}

/*
 * Holds a subject id, a count and a date, all as strings with no parsing here.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ForecastMyQuestionModel {

    public String subject_id;
    public String num;
    public String date;
}

package com.jalsaza.universitypie.model.interfaceModel;

public class ForecastQuestionOptionContentDataModel {
    public String type;// 1 text 2 img 3 audio 0 other
    /**
     * How value is read depends on the type code above.
     */
    public String value;

}

/*
 * Returns a list of ForecastMyQuestionModel in res, which is null unless it is filled in.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastMyQuestionResponseModel extends InterfaceResponseBase {

    public List<ForecastMyQuestionModel> res;

}

/*
 * Returns a list of ForecastQuestionInfoModelNet in res, the same shape as the Single variant.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastQuestionInfoResponseModelNet extends InterfaceResponseBase {

    public List<ForecastQuestionInfoModelNet> res;
}

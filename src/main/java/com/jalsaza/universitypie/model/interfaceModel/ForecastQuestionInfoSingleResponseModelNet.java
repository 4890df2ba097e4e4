/*
 * Declares the same res list type as ForecastQuestionInfoResponseModelNet, so a single question is
 * still held as a list entry.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastQuestionInfoSingleResponseModelNet extends InterfaceResponseBase {
    public List<ForecastQuestionInfoModelNet> res;
}

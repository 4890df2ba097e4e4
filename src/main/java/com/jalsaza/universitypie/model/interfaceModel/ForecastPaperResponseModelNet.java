/*
 * res is a ForecastResResponseModel, which itself extends InterfaceResponseBase and so repeats the
 * status fields one level down.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ForecastPaperResponseModelNet extends InterfaceResponseBase {

    public ForecastResResponseModel res;
}

/*
 * Holds two string lists in res; nothing here checks that begin_period and stop_period have the
 * same length or that their entries pair up.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastRecommendScheduleResponseModel extends InterfaceResponseBase {

    public ForecastRecommendScheduleModel res;

    public static class ForecastRecommendScheduleModel {
        public List<String> begin_period;
        public List<String> stop_period;

    }
}

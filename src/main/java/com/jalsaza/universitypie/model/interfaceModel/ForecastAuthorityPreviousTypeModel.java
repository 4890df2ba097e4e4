/*
 * Groups past question types by year, and each detail entry pairs a q_type with a province name.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastAuthorityPreviousTypeModel {

    public String year;

    public List<ForecastAuthorityPreviousTypeItemModel> detail;

    public static class ForecastAuthorityPreviousTypeItemModel {
        public String q_type;
        public String province_name;

    }
}

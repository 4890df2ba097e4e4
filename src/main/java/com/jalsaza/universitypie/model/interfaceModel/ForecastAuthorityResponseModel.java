/*
 * Describes one knowledge point in res: its stats, a yearly trend list of year and count strings,
 * and past question types grouped by year using ForecastAuthorityPreviousTypeModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastAuthorityResponseModel extends InterfaceResponseBase {

    public ForecastAuthorityModel res;

    public static class ForecastAuthorityModel {
        public String subject_id;
        public String kp_id;
        public String kp_name;
        public String kp_difficulty;
        public String kp_attendance_rate;
        public String kp_familiar_type;

        /**
         * Plotting the trend needs each count parsed from its string, for example "12" into 12.
         */
        public List<ForecastAuthorityTrendModel> kp_trend;

        public List<ForecastAuthorityPreviousTypeModel> kp_previous_type;

    }

    public static class ForecastAuthorityTrendModel {
        public String year;
        public String count;

    }
}

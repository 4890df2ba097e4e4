/*
 * Returns knowledge point entries in res, with counts, accuracy, difficulty and attendance as
 * strings; ForecastKPListPointResponseModel reuses the nested entry type.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastKPListResponseModel extends InterfaceResponseBase {

    public List<ForecastKPListModel> res;

    public static class ForecastKPListModel {
        /**
         * A completion ratio, such as kp_user_completed_num "3" of kp_question_num "10" giving
         * 0.3, needs both values parsed and a guard against a "0" question count.
         */
        public String kp_question_num;
        public String kp_user_completed_num;
        public String kp_id;
        public String kp_name;
        public String kp_accruacy;
        public String kp_ctype;
        public String kp_difficulty;
        public String kp_attendance_rate;
        public String kp_sub_num;

    }

}

/*
 * Returns one knowledge point report in res: ranking and accuracy figures as strings, plus a list
 * of rows with each question's result.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastReporttResponseModel extends InterfaceResponseBase {

    public ForecastReportModel res;

    /**
     * Non-static inner class, so each report keeps a reference to its enclosing response.
     */
    public class ForecastReportModel {
        public String kp_id;
        public String user_ranking;
        public String kp_yoy_accuracy;
        public String user_accuracy;
        public String user_correct_num;
        public String kp_question_num;

        public List<ForecastReportList> user_question_list;

    }

}

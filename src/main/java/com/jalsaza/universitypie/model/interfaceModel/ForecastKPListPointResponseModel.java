/*
 * Wraps totals and a kp_list that reuses ForecastKPListResponseModel.ForecastKPListModel, so edits
 * to that type change this response too.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class ForecastKPListPointResponseModel extends InterfaceResponseBase {

    public ForecastKPListPointModel res;

    /**
     * Non-static inner class, so each instance keeps a reference to an enclosing response object.
     */
    public class ForecastKPListPointModel {
        public String total_kp_question_num;
        public String total_kp_user_completed_num;

        public List<ForecastKPListResponseModel.ForecastKPListModel> kp_list;
    }
}

/*
 * Returns gold change records in res, each with the action, its value and the balance before and
 * after, all as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class GoldRecordResponseModel extends InterfaceResponseBase {

    public List<ResBean> res;

    public static class ResBean {
        public String id;
        public String user_id;
        public String act_type;
        public String act_time;
        public String act_val_type;
        public String gold_value;
        public String act_desc;
        public String act_name;
        public String ext;
        public String act_userid;
        /**
         * before_gold and after_gold are not checked against gold_value here, and callers must
         * parse all three before doing any arithmetic.
         */
        public String before_gold;
        public String after_gold;

    }
}

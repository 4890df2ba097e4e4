/*
 * Wraps a list of answer records, with every field held as a string.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 我的答题数据
 *
 */
public class TiKuDataModel extends InterfaceResponseBase {
    public List<TiKuData> res;

    public static class TiKuData {
        public String type;
        public String name;
        /**
         * Held as a string here, whereas TiKuRankModel.TiKuRank.true_rate is a float, so convert
         * it before comparing the two.
         */
        public String true_rate;
        public String create_time;
        public String done_time;
        public String record_id;
    }

}

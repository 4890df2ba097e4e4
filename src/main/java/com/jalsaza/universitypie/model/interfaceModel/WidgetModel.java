/*
 * Widget content held in one WdgModel: daily article, live, shop and fm fields, all as strings.
 * Both the outer and the nested class are Serializable, each with its own version id.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.io.Serializable;

public class WidgetModel extends InterfaceResponseBase implements Serializable {

    /**
     * Java serialization checks this id when reading, so changing it makes previously serialized
     * WidgetModel data fail to load.
     */
    private static final long serialVersionUID = 1L;
    public WdgModel res;

    public static class WdgModel implements Serializable {
        /**
         * Versioned separately from the outer class, so change it only when stored WdgModel data
         * should stop deserializing.
         */
        private static final long serialVersionUID = 2L;
        public String dayart_date;
        public String days;
        public String dayart_title;
        public String  live_type;//1 直播 2 预告
        public String live_title;
        public String current_year;
        public String live_id;
        public String live_end_time;
        public String live_start_time;
        public String shop_title;
        public String shop_url;
        public String fm_title;
        public String fm_id;
    }
}

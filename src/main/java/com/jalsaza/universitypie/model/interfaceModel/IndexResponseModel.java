/*
 * Describes the home screen in res: province and date info, then lists of ads, function icons,
 * shop entries, live items, hot topics, teachers and red bags, most of whose items pair a title
 * with a redirect type and a target.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class IndexResponseModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public String prov_id;
        public String subtype;
        public String title;
        public String current_year;
        public String prov_name;
        public String days;
        public String today_buy;

        /**
         * None of these lists has an initializer, so each one is null until it is filled in and
         * must be checked before iterating.
         */
        public List<TopAdBean> top_ad;

        public List<FunctionIconBean> function_icon;

        public List<ShopPartBean> shop_part;
        /**
         * live reuses LiveListModel, the same type that LiveListResponseModel lists, so a change
         * there affects both responses.
         */
        public List<LiveListModel> live;
        public List<TodayHotBean> today_hot;
        public List<TeacherListModel2> teacher;
        public List<RedbagBean> redbag;

        public static class TopAdBean {
            public String id;
            public String title;
            public String img;
            public String redirect_type;
            public String redirect_val;

        }

        public static class FunctionIconBean {
            /**
             * point, icon_id and vip are ints, which default to 0 when unset, while the icon's
             * other fields are strings.
             */
            public int point;
            public int icon_id;
            public String id;
            public String open;
            public int vip;
            public String title;
            public String icon;
            public String url;
            public String icon_type;

            //添加了控件用的状态
            public String show;//0为显示 1为不显示
            public String point_time;//0为1天1变 1为1天多变
            /**
             * cache_id belongs with show and point_time as a view-state field added to the icon.
             */
            public String cache_id;

        }

        public static class ShopPartBean {
            public String title;
            public String img;
            public String url;

        }

        public static class TodayHotBean {
            public String title;
            public String intro;
            public String redirect_type;
            public String url;

        }

        public static class RedbagBean {
            public String id;
            public String title;
            public String icon;
            public String redirect_type;
            public String url;

        }

    }
}

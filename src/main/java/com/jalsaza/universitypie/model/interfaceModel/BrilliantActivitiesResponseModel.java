/*
 * Activities response in which res wraps a list of activity entries, each with an id, text, an
 * image, a link and redirect fields.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 精彩活动接口通信返回值类
 */
public class BrilliantActivitiesResponseModel extends InterfaceResponseBase {
    public BrilliantActivitiesResModel res;

    /**
     * 精彩活动返回值模型
     */
    public class BrilliantActivitiesResModel {
        /**
         * BrilliantActivitiesResModel and BrilliantActivitiesListModel are non-static inner
         * classes, so each instance needs an enclosing BrilliantActivitiesResponseModel.
         */
        public List<BrilliantActivitiesListModel> activity_list;
    }

    /**
     * 精彩活动信息
     */
    public class BrilliantActivitiesListModel {
        /**
         * Every field is a String, including codes such as redirect_type and is_hot, so they are
         * compared with "1", not the int 1.
         */
        public String id;
        public String title;
        public String desc;
        public String img;
        public String url;
        public String publis_time; //发布日期
        public String redirect_type; //跳转类型：1-跳活动，2-跳商品详情
        public String redirect_value; //跳转内容：跳链接为url跟参，跳商品为gid
        public String is_hot; //是否有热点标记：0-无，1-有
    }
}

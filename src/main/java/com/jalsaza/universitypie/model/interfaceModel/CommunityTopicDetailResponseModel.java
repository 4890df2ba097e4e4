/*
 * Topic detail response in which res holds the topic's header info and its posts, reusing
 * CommunityHomeModel as the post type.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * 话题动态:接口通信返回值类
 */
public class CommunityTopicDetailResponseModel extends InterfaceResponseBase{

    public CommunityTopicDetailModel res;

    public static class CommunityTopicDetailModel {
        public CommunityTopicDetailInfoModel info;
        public List<CommunityHomeModel> post;
    }

    /**
     * Counts such as join_num, post_num and fans_num are strings, so arithmetic needs parsing
     * first; for example, "12" becomes 12.
     */
    public static class CommunityTopicDetailInfoModel {
        public String join_num;//参加的人数
        public String is_focus;
        public String title;//话题名称
        public String desc;//描述
        public String post_num;//动态数
        public String fans_num;//粉丝数
        public String img;//背景图地址
        public String id;
        public String type;
        /**
         * join_user reuses UserInfoModelNew, the same user type that the posts' user lists use.
         */
        public List<UserInfoModelNew> join_user;//参与人
    }
}

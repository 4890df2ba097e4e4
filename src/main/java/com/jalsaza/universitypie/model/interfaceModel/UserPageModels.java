/*
 * A user home page payload held in UserPageModel: activity, teacher news, user info, videos, live
 * entries, follow state and posts. That nested type differs from TeacherCenterModel.UserPageModel,
 * which has only user_info and post_list, so always refer to it through its outer class.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class UserPageModels extends InterfaceResponseBase {

    public UserPageModel res;

    public static class UserPageModel{
        public List<MyTeachersModel.UserActiveModel> user_active;//用户动态
        public List<TeacherNewsModel> news;//老师新闻
        public CommunityUserCenterUserInfoModel user_info;//用户信息
        public List<VideoModel> video;        /*视频列表*/
        public List<LiveListModel> live;
        /**
         * A string flag, so compare it with "1" to test whether the user is followed.
         */
        public String is_focus;//0未关注 1 已关注
        public List<CommunityUserPostModel> post_list;
    }
    public static class TeacherNewsModel{
        public String id;
        public String cat_id;
        public String user_id;
        public String title;
        public String summary;
        public String news_src;
        public String small_img;
        public String ext;
        public String create_time;
    }
}

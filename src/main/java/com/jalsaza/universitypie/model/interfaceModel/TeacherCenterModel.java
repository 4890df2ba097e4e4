/*
 * Wraps a user_info record and a post_list in its own nested UserPageModel. That nested type
 * shares only its simple name with UserPageModels.UserPageModel, so refer to it through its outer
 * class.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * #Description: 老师认证页面
 */

public class TeacherCenterModel extends InterfaceResponseBase {
    public UserPageModel res;

    public static class UserPageModel {
        public CommunityUserCenterUserInfoModel user_info;
        public List<CommunityPostDetaiReplylModel> post_list;
    }
}

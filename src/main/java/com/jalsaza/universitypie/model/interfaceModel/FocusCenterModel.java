package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/*this protocol model is for  record the focus bean every time.  include focus post or focus person. unio data*/
/*这个类是用来进行记录每一次交互，记录。这样的话将会看到本地的关注和帖子记录*/
public class FocusCenterModel {

    /**
     * All ids and the focus flag are strings here, while FocusCacheID keeps ids as ints.
     */
    public String user_id;
    public String is_focus;
    public String subject_id;
    public String type;

    public List<UserInfoModelNew> user_info;
    public List<CommunityHomeModel> post_info;
    public List<CommunitySelectTopicModel> subject_info;

}

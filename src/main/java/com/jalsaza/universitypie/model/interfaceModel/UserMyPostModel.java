/*
 * Extends CommunityUserPostModel with a reply time, vote and grade results, users and display
 * flags. Both UserMySendPostModel and UserMyReplyPostModel hold lists of this type.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class UserMyPostModel extends CommunityUserPostModel{


    public String create_time;// 回复时间
    public List<CommunityHomeModel.VoteResult> ext_vote;//投票信息
    public List<CommunityHomeModel.BaoZhaoModel> ext_grade;//报照结果
    public List<UserInfoModelNew> user;//用户三个属性
    /**
     * A primitive int, so an unset value reads 0.
     */
    public int ext_do;//0是不需要显示但是 1是需要显示的
    public String top;//是否显示在榜上

}

/*
 * One post inside a topic's detail: post fields as strings, redirect fields, the author list, vote
 * and submit-score blocks reused from CommunityHomeModel, and its replies. Its ext_do starts at 0,
 * unlike the -1 default in the home and detail models, so code that checks for -1 treats this
 * default differently.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情的帖子
 */
public class CommunityTopicDetaiPostModel {

    public String id;
    public String title;
    public ArrayList<String> img;
    public String user_id;
    public String create_ip;
    public String tag_id;
    public String top;
    public String reply_num;
    public String create_time;
    public String reply_time;
    public String good_num;
    public String subject;
    public String content;
    public String check;
    public String recommend_str;
    public String reply_user_id;
    public String view_num;
    public String type;

    /**
     * These four redirect fields match CommunityHomeModel's by name and type, so values can be
     * copied across one to one.
     */
    public String feed_block_type; //跳转类型（1-顶部banner, 2开发者文章）
    public String redirect_type; //跳转类型（1-url, 2系统类型）
    public String redirect_url; //跳转的链接地址
    public String redirect_post; //跳转贴子的id（转发和投票贴也用这个id）

    /**
     * No initializer, so this starts at 0, while CommunityHomeModel and
     * CommunityPostDetaiInfolModel start ext_do at -1.
     */
    public int ext_do; //扩展:门槛权限控制

    /**
     * 转发各属性值为空，只有以们几个属性有值
     */
    public List<UserInfoModelNew> user;

    /**
     * 投票的div
     * 贴子的投票对象
     */
    public List<CommunityHomeModel.VoteResult> ext_vote;

    /**
     * 报招的div
     * 嵌套结构，一级数组，二级对象
     */
    public List<CommunityHomeModel.BaoZhaoModel> ext_grade;


    /**
     * 回复的内容
     */
    public List<CommunityPostDetaiReplylModel> reply;

    public String allow_good;
}

/*
 * Post detail info: the post's own fields as strings, its subjects and author list, live-session
 * price, icon and permission fields, optional vote and submit-score blocks, and the users who
 * liked it. The vote and score lists reuse CommunityHomeModel's static nested types, so a change
 * there reshapes this class too.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区贴子详情的接口通信返回值类
 */
public class CommunityPostDetaiInfolModel {
    public String id;
    public String title;
    public String content;
    public String tag_id;
    public String type;
    public String user_id;
    public String reply_num;
    public String create_ip;
    public String reply_time;
    public String end_time;
    public String top;
    public String check;
    public String create_time;
    public String good_num;
    public String reply_user_id;
    public String recommend_str;
    public String subject;
    /**
     * An ArrayList, like CommunityHomeModel.img, so image lists can be passed between the two
     * without conversion.
     */
    public ArrayList<String> img;
    public String view_num;
    public String start_time;
    /**
     * 模块信息表
     */
    public List<CommunityHomeSubjectModel> subject_info;

    /**
     * 用户信息表
     */
    public List<UserInfoModelNew> user;

    /**
     * 直播的字段数据
     */
    public String price; //文字直播
    public String icon;  //icon地址
    public String listen_price; //收听价格
    public List<String> permiss;
    public List<LiveSubjectModel> live_subject; //科目列表 字段columns：模型LiveSubjectModel
    public String active_orderno; //活动期数
    public String live_status;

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
    public List<UserInfoModelNew> good_user;//赞过的人

    /**
     * Starts at -1 like CommunityHomeModel.ext_do, so an explicit 0 stays distinct from the
     * default.
     */
    public int ext_do = -1; //扩展:门槛权限控制
}

/*
 * Home feed item: one post's text, images, counters and string status codes, plus optional vote
 * and submit-score blocks and author info. Module fields such as start_time, pos_x, pos_y and
 * subject_info sit beside the post fields in the same object. The nested VoteResult and
 * BaoZhaoModel types are static and are reused by the post detail and topic post models.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页帖子列表类
 */
public class CommunityHomeModel {
    public String id;
    public String title; //话题标题
    public List<CommunitySelectTopicModel> show_subject; //话题
    /**
     * top, tag_id, type and check are all string codes, so they are compared with values like "1",
     * not ints.
     */
    public String top; //是否置顶（1-置顶，0-不置顶）
    public String tag_id; //标签id（0-普通话题，1-热点话题，2-新闻报道）
    public String allow_good; //是否允许点赞
    public String good_num; //点赞数
    public String type; //话题类型（1-普通话题（只允许发表文字评论），2-话题+投票，3-话题+报招）
    public String content; //话题内容
    public ArrayList<String> img; //图片
    public String user_id; //发帖人id
    public String create_ip;
    public String recommend_str; //首页显示推荐语的
    public String reply_user_id; //评论人id：如果有则显示 "XXX回复了您"， 如果为空就不显示回复信息
    public String view_num;
    public String reply_num; //评论数
    public String check; //审核状态（0-待审核；1-审核通过；2-审核失败）
    public String reply_time;
    public String create_time;

    public String vip_level;

    public String feed_block_type; //跳转类型（1-顶部banner, 2开发者文章）
    public String redirect_type; //跳转类型（1-url, 2系统类型）
    public String redirect_url; //跳转的链接地址
    public String redirect_post; //跳转贴子的id（转发和投票贴也用这个id）

    /**
     * Starts at -1 so the default differs from an explicit 0; CommunityTopicDetaiPostModel's
     * ext_do has no initializer and starts at 0.
     */
    public int ext_do = -1; //扩展:门槛权限控制

    /**
     * 转发各属性值为空，只有以们几个属性有值
     */
    public List<UserInfoModelNew> user;

    /**
     * 投票的div
     * 贴子的投票对象
     */
    public List<VoteResult> ext_vote;
    /**
     * total_num is a float while total_item_num is an int, and item_content and res_content are
     * separate lists that nothing here keeps the same size.
     */
    public static class VoteResult {
        public String post_id; //贴子ID
        public float total_num; //所有人投票数
        public int total_item_num; //所有选项投票数
        public List<String> item_content; //内容
        public List<Integer> res_content;
    }

    /**
     * 报招的div
     * 嵌套结构，一级数组，二级对象
     */
    public List<BaoZhaoModel> ext_grade;
    /**
     * Here total_score and avg_score are floats, whereas BaoZhaoResultModel.BaoZhaoResult keeps
     * the same scores as strings.
     */
    public static class BaoZhaoModel {
        public int total_num; //出错人数
        public String post_id; //贴子id
        public float total_score; //总成绩
        public float avg_score;//平均分
    }

    /**
     * 话题
     */
    /**
     * 模块信息表
     */
    public String subject;
    public String start_time;
    public String end_time;
    /**
     * The position fields are strings, so numeric use needs parsing; for example,
     * Integer.parseInt("3") gives 3.
     */
    public String pos_x;
    public String pos_y;
    public String sys_type;
    public String intro;
    public String url;
    public String rank;
    public List<CommunityHomeSubjectModel> subject_info;
}

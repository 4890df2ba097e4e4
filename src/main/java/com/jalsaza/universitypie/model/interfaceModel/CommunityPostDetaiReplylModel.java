/*
 * One reply on a post: ids, text, images and counters as strings, nested replies of this same
 * type, the parent post's prices, and voice and live fields. Since reply can hold further replies,
 * walking it recursively needs a null check at each level.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区贴子详情的回复列表
 */
public class CommunityPostDetaiReplylModel {

    public String id;
    public String post_id;
    public String to_user_id;
    public String user_id;
    public String good_num;
    public String content;
    public ArrayList<String> img;
    public String reply_id;
    public String reply_ip;
    public String check;
    public String reply_time;
    public String level;
    public String reply_num;
    public String floor_num;
    /**
     * An int, unlike the string fields around it.
     */
    public int is_answered;

    /**
     * 用户信息表
     */
    public List<UserInfoModelNew> user;

    /**
     * 回复我的内容
     */
    public List<CommunityPostDetaiReplylModel> reply;
    /**
     * CommunityPostModel holds only price and listen_price, so this carries the post's prices, not
     * its content.
     */
    public CommunityPostModel post; //帖子

    /**回复的语音字段*/
    public String audio_content; //回复的语音文件名称
    public String audio_length; //回复语音内容的时间

    /**
     * 语音直播
     */
    public String price; //价格
    public String listen_price; //暂无数据
    public int listen_acl; //是否已付款 0-未付款，1-已付款
    public int answer_acl; //是否已回答 0-未回答，1-已回答
}

/*
 * One activity row in a user's post list: action and reply fields as strings, the display helpers
 * needShowTime and simpleShowTime, its subjects, and the related post as a
 * CommunityPostDetaiInfolModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户的帖子信息类
 */
public class CommunityUserPostModel {

    public String id;
    /**
     * id and post_id are separate strings, and the full related post object is held in post below.
     */
    public String post_id;
    public String user_id;
    public String type;
    public String tag_id;
    public String allow_good;
    public String good_num;
    public String reply_time;
    public String recommend_str;
    public String reply_num;
    public String check;
    public String reply_id;
    public String action_type; //跳转类型
    public String action_type_name; //类型
    public String action_time;
    public String to_user_id;
    public String reply_equ;
    public String content;
    public ArrayList<String> img;
    public String reply_ip;
    public String level;
    /**
     * needShowTime stays false until set, and simpleShowTime is null until set.
     */
    public boolean needShowTime; //是否显示时间
    public String view_num;
    public String simpleShowTime; //简单的显示时间

    /**
     * 模块信息表
     */
    public List<CommunityHomeSubjectModel> subject_info;

    /**
     * 关于我的新增贴的模型
     */
    public CommunityPostDetaiInfolModel post;
}

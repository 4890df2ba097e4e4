/*
 * One reply with its post, images and users, where reply_reply nests another reply of the same
 * type.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.ArrayList;
import java.util.List;

/**
* 用户回复表
 * */
public class UserReplyPostModel {
    public String id;
    public String user_id;
    public String post_id;
    public String reply_time;
    public String reply_ip;
    public String content;
    public String item_type;
    public CommunityHomeModel post;
    public ArrayList<String> img;
    /**
     * Self-referencing, so replies can nest to any depth, and a chain ends where this field is
     * null.
     */
    public UserReplyPostModel reply_reply;
    public List<UserInfoModelNew> user;
}

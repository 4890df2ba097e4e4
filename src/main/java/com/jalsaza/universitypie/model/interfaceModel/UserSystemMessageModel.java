package com.jalsaza.universitypie.model.interfaceModel;

public class UserSystemMessageModel {
    public String id;
    public String title;
    public String type;//1 跳转到帖子 2 不跳转
    public String create_time;
    /**
     * These codes are strings, so compare them as text rather than as parsed ints.
     */
    public String  redirect_type;//1查看帖子 2帖子列表，当redirect_type为1时 有效3 圈子 4 直播 5 视频
    public String  redirect_post;//帖子id
    public String  redirect_url;//h5地址

}

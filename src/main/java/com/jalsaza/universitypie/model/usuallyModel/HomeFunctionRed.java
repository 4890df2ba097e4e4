package com.jalsaza.universitypie.model.usuallyModel;

/**
 * 首页小红点数据
 */
public class HomeFunctionRed {
    public String user_id;   //用户ID
    /**
     * fid is a String, so compare it with equals, not as a number.
     */
    public String fid;  //1异录 2志愿 3查分  4考试  5搜索
    public int red_point;   //是否出现小红点 1是0否
    public int red_click;   //用户是否点击红点 0未 1已
    public String red_date;  //小红点最后出现的时间
}

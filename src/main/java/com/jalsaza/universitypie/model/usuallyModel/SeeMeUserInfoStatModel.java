/*
 * Per-user counters such as fans, focus, posts and replies, each kept as a string.
 */
package com.jalsaza.universitypie.model.usuallyModel;

public class SeeMeUserInfoStatModel {

    public String user_id;
    public String good_total;
    public String focus_num;
    public String home_view_total;
    public String reply_total;
    public String post_total;
    public String fans_num;
}

/*
 * Pairs a post with the users who joined it. join_user_total is a string count, and join_user is
 * the list of those users.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class UserGoodModel {

    public String user_id;
    public String last_time;
    public String join_user_total;
    public List<UserInfoModelNew> join_user;
    public CommunityHomeModel post;
}

/*
 * Holds post entries as UserMyPostModel, the same shape as UserMyReplyPostModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
* 用户发帖
 * */
public class UserMySendPostModel {
    public List<UserMyPostModel> post;
    private String total;
}

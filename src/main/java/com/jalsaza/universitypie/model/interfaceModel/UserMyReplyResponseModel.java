/*
 * Wraps one UserMyReplyPostModel in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
* 用户回复表
 * */
public class UserMyReplyResponseModel extends InterfaceResponseBase {
    public UserMyReplyPostModel res;
}

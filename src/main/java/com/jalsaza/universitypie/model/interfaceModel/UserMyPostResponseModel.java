/*
 * Wraps one UserMySendPostModel in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
* 用户发表表
 * */
public class UserMyPostResponseModel extends InterfaceResponseBase {

    public UserMySendPostModel res;

}

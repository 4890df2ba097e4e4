/*
 * Holds reply entries as UserMyPostModel together with a private total string.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
* 用户回复表
 * */
public class UserMyReplyPostModel {
    public List<UserMyPostModel> reply;
    private String total;
}

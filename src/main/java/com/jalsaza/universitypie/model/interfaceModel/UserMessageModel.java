/*
 * One message category with its total, the latest users and an unread count.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * 未读消息列表
 *
 */
public class UserMessageModel {
    public String type;// 消息类别： 1系统消息 2粉丝
    public String type_name;// 消息类别名称：系统消息
    public String total;// number总数
    public String last_user_id;// number最后user_id
    /**
     * Unlike total, this is a primitive int, so it reads 0 when unset and never needs a null
     * check.
     */
    public int unread_num;
    public List<UserInfoModelNew> last_user;
}

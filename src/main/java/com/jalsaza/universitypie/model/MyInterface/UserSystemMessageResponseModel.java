/*
 * System message response that extends InterfaceResponseBase and adds res, a list of
 * UserSystemMessageModel entries that stays null until set.
 */
package com.jalsaza.universitypie.model.MyInterface;

import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitypie.model.interfaceModel.UserSystemMessageModel;

import java.util.List;

/**
 * 系统消息接口通信返回值类
 */
public class UserSystemMessageResponseModel extends InterfaceResponseBase{

    public List<UserSystemMessageModel> res;
}

/*
 * Same shape as UserGoodListResponseModel and UserSeeMeResponseModel: res is a list of
 * UserInfoModelNew.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * #Description: 快速换一换各种类型的 返回的model
 */

public class UserInfoChangeModel extends InterfaceResponseBase {
    public List<UserInfoModelNew> res;
}

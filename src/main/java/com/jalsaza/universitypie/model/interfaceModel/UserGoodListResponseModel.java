/*
 * A response whose res is a plain list of UserInfoModelNew users.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class UserGoodListResponseModel extends InterfaceResponseBase {

    public List<UserInfoModelNew> res;

}

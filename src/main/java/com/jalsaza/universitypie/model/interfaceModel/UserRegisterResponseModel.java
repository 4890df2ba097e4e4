/*
 * Returns the registered user as one UserInfoModelNew in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

public class UserRegisterResponseModel extends InterfaceResponseBase {

    public UserInfoModelNew res;
}

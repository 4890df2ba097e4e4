/*
 * Returns the user in res, with a list of task extension groups in ext_1 beside it.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

public class LoginResponseModel extends InterfaceResponseBase {
    public UserInfoModelNew res;

    public List<ExtendModel_1_content> ext_1;

}

/*
 * Wraps one UserWearMedelModel in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class UserWearMedelResponseModel extends InterfaceResponseBase {
    public UserWearMedelModel res;
}

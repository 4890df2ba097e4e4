/*
 * Wraps one UserCenterMedalModel in res as an InterfaceResponseBase subclass.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class UserCenterMedalResponseModel extends InterfaceResponseBase {
    public UserCenterMedalModel res;
}

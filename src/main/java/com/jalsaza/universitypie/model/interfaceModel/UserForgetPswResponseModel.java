/*
 * Carries only a user_id, inside an inner class that needs an enclosing instance to be created.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class UserForgetPswResponseModel extends InterfaceResponseBase {
    public UserForgetPswModel res;

    public class UserForgetPswModel {
        public String user_id;
    }
}

/*
 * Wraps one UserGameFaceModel in res as an InterfaceResponseBase subclass.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class UserGameFaceResponseModel extends InterfaceResponseBase {
    public UserGameFaceModel res;
}

/*
 * Wraps one UseMyInfoModel in res as an InterfaceResponseBase subclass.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class UseMyInfoResponseModel extends  InterfaceResponseBase{

     public    UseMyInfoModel res;
}

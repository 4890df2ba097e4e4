/*
 * Auth code response whose res is a single string added to the base response.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * 获取验证码接口通信返回值类
 */
public class AuthCodeResponseModel  extends InterfaceResponseBase{

    public String res;
}

/*
 * Sign-in response whose ext_1 is a single entry, not a list as in the reply and send responses.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * 每日签到接口返回值类
 */
public class DayLoginResponseModel extends InterfaceResponseBase{
    public ExtendModel_1_content ext_1;
}

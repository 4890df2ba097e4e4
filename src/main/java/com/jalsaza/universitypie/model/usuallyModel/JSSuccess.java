/*
 * Minimal server reply carrying a numeric code and a message string.
 */
package com.jalsaza.universitypie.model.usuallyModel;

/**
 * 基础Net对象，用来返回服务器数据
 */
public class JSSuccess {

    /**
     * code : 1
     * msg :
     */

    public int code;
    public String msg;

}

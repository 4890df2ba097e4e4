package com.jalsaza.universitypie.model.usuallyModel;

/**
 * 登陆成功所需要保存的个性化信息
 */

public class LoginSuccess {

    /**
     * code : 1
     * info : 登录成功
     * gkptoken : YOUR_TOKEN
     * uid : YOUR_UID
     */

    public int code;
    public String info;
    /**
     * code is an int while gkptoken and uid are Strings; compare them with equals.
     */
    public String gkptoken;
    public String uid;
}

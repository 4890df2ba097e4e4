/*
 * Login or logout notice in which isLogin decides which set of loginSource codes applies.
 */
package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 用户登录注销事件
 */
public class onUserLoginEvent {

    public boolean isLogin = false;
    public int loginSource = 0; //登录状态下:1:快捷登录 2:账号登录 3:账号注册 4:修改密码  登出状态下:100:正常登录 101:错误登录

    public onUserLoginEvent() {

    }

    /**
     * Sets both fields; the no-argument form leaves isLogin false and loginSource 0, which is none
     * of the listed codes.
     */
    public onUserLoginEvent(boolean isLogin, int loginSource) {
        this.isLogin = isLogin;
        this.loginSource = loginSource;
    }
}

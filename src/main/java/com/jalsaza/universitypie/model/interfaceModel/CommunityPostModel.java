/*
 * Holds a post's two question prices, both as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * 帖子信息
 */
public class CommunityPostModel {

    public String price; //文字提问价格
    public String listen_price; //语音提问价格
}

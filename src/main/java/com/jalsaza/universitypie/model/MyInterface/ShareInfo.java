package com.jalsaza.universitypie.model.MyInterface;

public class ShareInfo {

    /**
     * needshare is a String, not a boolean; compare its text.
     */
    public String needshare; //是否需要分享
    public String shareTitle; //分享的标题
    public String shareDsc; //分享的描述
    public String shareIcon; //分享的icon图
    public String shareUrl; //分享的链接
}

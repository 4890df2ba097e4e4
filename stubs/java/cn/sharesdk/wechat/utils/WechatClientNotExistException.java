// Stand-in for ShareSDK's WechatClientNotExistException (cn.sharesdk.wechat.utils).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}

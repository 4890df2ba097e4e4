/*
 * Holds a request counter and a hasData flag, which start at zero and false.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 网络请求状态集合类
 */
public class NetRequestStateBean {
    public int requestCount;
    public boolean hasData;
}

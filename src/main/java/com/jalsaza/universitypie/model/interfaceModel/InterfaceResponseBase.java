/*
 * Base class holding four status strings, which every response type that extends it inherits.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * description：所有服务器返回的基类
 */
public class InterfaceResponseBase {
    public String errcode;
    public String errmsg;
    public String version;
    public String state;

    /**
     * String concatenation prints unset fields as "null", so errcode "0" with no errmsg gives
     * "errcode=0, errmsg=null"; none of the subclasses here override it, so their res never
     * appears in the output.
     */
    @Override
    public String toString() {
        return "InterfaceResponseBase [errcode=" + errcode + ", errmsg="
                + errmsg + ", version=" + version + ", state=" + state + "]";
    }

}

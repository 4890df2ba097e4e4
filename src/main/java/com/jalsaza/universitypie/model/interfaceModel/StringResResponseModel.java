/*
 * An InterfaceResponseBase subclass with one string field, res, the same shape as SimpleModel and
 * StringResponseModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class StringResResponseModel extends InterfaceResponseBase {
    public String res;
}

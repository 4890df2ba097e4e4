/*
 * An InterfaceResponseBase subclass with one string field, res, the same shape as SimpleModel and
 * StringResResponseModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class StringResponseModel extends InterfaceResponseBase {
    public String res;
}

/*
 * An InterfaceResponseBase subclass whose whole payload is the single string res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class SimpleModel extends InterfaceResponseBase {

    public String res;
}

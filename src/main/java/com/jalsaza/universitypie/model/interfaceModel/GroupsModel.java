/*
 * Returns a plain list of strings in res, which is null unless it is filled in.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class GroupsModel extends InterfaceResponseBase {

    public List<String> res;
}

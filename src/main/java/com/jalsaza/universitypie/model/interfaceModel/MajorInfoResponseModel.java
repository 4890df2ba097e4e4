/*
 * Wraps a single MajorInfoListModel from the MyInterface package as res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.MyInterface.MajorInfoListModel;

public class MajorInfoResponseModel extends InterfaceResponseBase {

    public MajorInfoListModel res;

}

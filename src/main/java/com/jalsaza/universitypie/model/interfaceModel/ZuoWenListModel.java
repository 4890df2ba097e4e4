/*
 * Wraps a flat list of ZuoWenModel summaries in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 *获取作文列表
 */
public class ZuoWenListModel extends InterfaceResponseBase {
    public List<ZuoWenModel> res;

}

/*
 * Essay home page data holding today and hot lists, both made of ZuoWenModel summaries.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * #Description: 作文首页
 */
public class ZuoWenIndexModel extends InterfaceResponseBase {
    public ZuoWenIndex res;

    public static class ZuoWenIndex{
        public List<ZuoWenModel> today;
        public List<ZuoWenModel> hot;
    }

}

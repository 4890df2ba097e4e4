/*
 * Search results in which ZuowenResult holds two lists, result and recommend, of the same
 * ZuoWenModel summary type.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
*做文搜索结果
 * */
public class ZuoWenSeachModel extends InterfaceResponseBase {
    public ZuowenResult res;


    /**
     *result	搜索结果
     *recommend	猜你想搜
     * */
    public static class ZuowenResult{
        public List<ZuoWenModel> result;
        public List<ZuoWenModel> recommend;

    }


}

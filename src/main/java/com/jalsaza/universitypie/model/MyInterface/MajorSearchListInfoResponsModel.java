/*
 * Major search response: res holds the result lists and their counts, each split into benke and
 * zhuanke groups.
 */
package com.jalsaza.universitypie.model.MyInterface;

import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;

import java.util.List;

/**
 * 专业搜索:热门专业信息接口通信返回值类
 */
public class MajorSearchListInfoResponsModel extends InterfaceResponseBase {
    public MajorSearchListInfoModel res;

    public static class MajorSearchListInfoModel {

        public MajorSearchListInfo major_list;
        /**
         * The counts are strings kept apart from the lists, and nothing here ties a count to its
         * list's size.
         */
        public MajorTotal total;
    }

    public static class MajorSearchListInfo {
        public List<MajorSearchHotInfoBaseModel> benke;
        public List<MajorSearchHotInfoBaseModel> zhuanke;
    }

    public static class MajorTotal {
        public String benke;
        public String zhuanke;
    }
}

/*
 * Holds one page of specialty-student score lines, with the paging counts in
 * ToolSpecialtyListModel and one ToolSpecialtyItemModel per university and major.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 特长生分数线列表
 *
 */
public class ToolSpecialtyListResponseModel extends InterfaceResponseBase {
    public ToolSpecialtyListModel res;

    public static class ToolSpecialtyListModel{
        /**
         * total, pagesize and break_count are strings, so parse them before computing page counts.
         */
        public String total;
        public String pagesize;
        public String break_count;
        public List<ToolSpecialtyItemModel> list;
    }

    public static class ToolSpecialtyItemModel{
        public String uni_id;
        public String uni_name;
        public String major_id;
        public String major_name;
        public String avg;
        public String year;
        public String batch;//批次
    }
}

/*
 * Admission information for one province: the province, year and dates, a default URL entry and a
 * default phone entry, a list of batch time ranges, and other contact entries. Every contact is a
 * ToolAstWayItem.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 名校录取信息
 *
 */
public class ToolAstSearchModelResponse extends InterfaceResponseBase {
    public ToolAstSearchModel res;

    public static class ToolAstSearchModel{
        public String prov_id;
        public String prov_name;
        public String lastday;
        public String year;
        public String publish_date;
        public ToolAstWayItem default_url;
        public ToolAstWayItem default_phone;
        public List<ToolAstLuquItem> date_list;
        public List<ToolAstWayItem> other_list;
    }

    public static class ToolAstWayItem{
        public String name;//名字
        public String type;//0 电话 1短信 2邮箱 3地址 4网址 5qq
        /**
         * How this is read depends on type: the same string may hold a number, an address or a
         * link, depending on that code.
         */
        public String way;
    }

    public static class ToolAstLuquItem{
        public String batch;//批次
        public String range;//时间
    }
}

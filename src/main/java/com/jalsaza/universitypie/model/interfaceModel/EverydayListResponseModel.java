/*
 * Wraps a page of image entries: res holds the paging counts as strings, and its list holds each
 * entry's id, title and URL.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class EverydayListResponseModel extends InterfaceResponseBase {

    public EverydayListModel res;

    public static class EverydayListModel {
        /**
         * total, pagesize and break_count are strings, so any paging math must parse them first.
         */
        public String total;
        public String pagesize;
        public String break_count;

        public List<EverydayInfo> list;

    }

    public static class EverydayInfo {
        public String img_id;
        public String img_title;
        public String img_url;
    }

}

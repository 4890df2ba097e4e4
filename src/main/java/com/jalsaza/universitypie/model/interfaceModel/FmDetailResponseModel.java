/*
 * Describes one FM item in res: text, media and count fields as strings, the categories it belongs
 * to, and its albums as AlbumBean, the same type that FMAlbumResponseModel lists.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class FmDetailResponseModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public String id;
        public String title;
        public String pic;
        public String desc;
        public String cid;
        /**
         * duration, size, sort and good_num are strings, so any arithmetic or ordering on them
         * needs a parse first.
         */
        public String duration;
        public String size;
        public String music;
        public String sort;
        public String good_num;
        public String status;
        public String content;

        public List<CategoryBean> category;

        public List<AlbumBean> album;

        public static class CategoryBean {
            public String id;
            public String title;
            public String pid;
            public String pic;
            public String desc;
            public String num;
            public String sort;
            public String status;
        }

    }
}

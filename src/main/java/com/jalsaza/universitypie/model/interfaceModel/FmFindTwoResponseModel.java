/*
 * res holds two separate lists, categories and content items, which are filled independently.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class FmFindTwoResponseModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {

        public List<CategoryBean> category;

        public List<ContentBean> content;

        public static class CategoryBean {
            public String id;
            public String title;
            public String pid;
            public String pic;
            public String desc;
        }

        public static class ContentBean {
            public String id;
            public String title;
            public String desc;
            /**
             * Each content item has a cid and each category an id; nothing here ties them
             * together, so any grouping by category is up to the caller.
             */
            public String cid;
            public String pic;
        }
    }
}

/*
 * Holds one group in res with an id and a title, and a child list of items that each carry an id,
 * title, desc and picture.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class FmFindFirstResponseModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public String id;
        public String title;

        public List<ChildBean> child;

        public static class ChildBean {
            public String id;
            public String title;
            public String desc;
            public String pic;
        }
    }
}

/*
 * Holds a two-level list: each ResBean is a titled group, and its child list holds items with an
 * id, a title and a picture.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class FMHomeResponseModel extends InterfaceResponseBase {

    public List<ResBean> res;

    public static class ResBean {
        public String id;
        public String title;

        public List<ChildBean> child;

        public static class ChildBean {
            public String id;
            public String title;
            public String pic;
        }
    }
}

/*
 * A full essay record that repeats ZuoWenModel's summary fields and adds content, image, status,
 * essay type and a collect flag.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class ZuoWenDetailModel extends InterfaceResponseBase {
    public ZuoWenDetail res;

    public static class ZuoWenDetail{

        public String cid;
        public String tag;
        public String title;
        public String intro;
        public String id;
        public String content;

        public String img;
        public String status;
        public String zuowen_type;
        /**
         * A primitive int, so it reads 0 when unset.
         */
        public int is_collect;
    }
}

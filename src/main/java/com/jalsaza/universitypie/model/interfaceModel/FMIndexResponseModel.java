/*
 * Describes one index screen: a banner and an alert, each paired with an fm id and a redirect
 * type, plus a content list whose entries carry picture and music fields.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class FMIndexResponseModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        /**
         * The banner and alert groups mirror each other, and each has its own fmid and
         * redirect_type field.
         */
        public String banner;
        public String banner_fmid;
        public String banner_redirect_type;
        public String alert;
        public String alert_fmid;
        public String alert_redirect_type;

        public List<ContentBean> content;

        public static class ContentBean {
            public String fm_id;
            public String title;
            public String desc;
            public String pic;
            public String music;
        }
    }
}

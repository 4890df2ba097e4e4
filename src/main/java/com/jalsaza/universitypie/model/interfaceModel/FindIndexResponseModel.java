/*
 * Holds find-screen data in res: two CommunityHomeModel lists, top10 and post_tag, plus the
 * hot_activity entries.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class FindIndexResponseModel extends InterfaceResponseBase {

    public FindIndexResModel res;
    public static class FindIndexResModel {
        public List<CommunityHomeModel> top10;
        public List<FindIndexHotActivityModel> hot_activity;
        public List<CommunityHomeModel> post_tag;
    }

    /**
     * Each hot activity carries redirect_type with redirect_value and also a separate url; none of
     * these are checked or combined here.
     */
    public static class FindIndexHotActivityModel {
        public String id;
        public String img;
        public String redirect_type;
        public String redirect_value;
        public String title;
        public String url;
        public String desc;

    }
}

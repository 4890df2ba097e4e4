/*
 * Describes one live entry: post and teacher ids, text, price, timing and count fields, followed
 * by lists of subjects, tags and users. It is the element type of LiveListResponseModel.res and
 * IndexResponseModel.ResBean.live, so changes reach both. Nearly every field is a String, so
 * times, prices and counts need parsing before use.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class LiveListModel {

    public String id;
    public String post_id;
    public String title;
    public String desc;
    public String content;
    public String price;
    public String user_id;
    public String subject;
    public String start_time;
    public String end_time;
    public String icon;
    public String teacher_id;
    public String good_num;
    public String reply_num;
    public String reply_user_id;
    public String view_num;
    public String create_time;
    public String publish_time;
    public String reply_time;
    public String type;
    public String subtype;
    public String prov_id;
    public String top;
    public String check;
    public String vip_level;
    public String tag_id;
    public String grade;
    public String is_show;

    /**
     * img is a list of strings, while icon is a single string.
     */
    public List<String> img;
    public String ext_do;

    /**
     * live_status and live_status_code are separate fields, and nothing here keeps them consistent
     * with each other.
     */
    public String live_status;
    public String live_status_code;

    /**
     * Holds the tag id and name used as the element of live_tag.
     */
    public static class LiveTagBean {
        public String id;
        public String name;

    }

    public List<LiveSubjectModel> live_subject;
    public List<LiveTagBean> live_tag;
    public List<UserBean> user;
    /**
     * permiss has no element type, so reading an element needs a cast that the caller must check.
     */
    public List<?> permiss;

    /**
     * Profile of a user tied to the live entry, with role, teaching and statistics fields plus
     * nested lists of medals, teaching points and quality tags.
     */
    public static class UserBean {

        public String avatar;
        public String prov_id;
        public String nickname;
        public String grade;
        public String signature;
        public String level;
        public String user_id;
        public String role;
        public String subtype;
        public String show_userid;
        public String is_complete;
        public String prov_name;
        public String have_classroom;
        public String student_num;
        public String birth;
        public String gender;
        public String is_nofocususer;
        public List<String> myface_tags;
        public String mygold_num;
        public List<MymedalListBean> mymedal_list;
        public String next_level_exp;
        public String role_acl;
        public String source_id;
        public String subject_name;
        public List<TeachPoStringBean> teach_poString;
        public List<TeachQualityBean> teach_quality;
        public String teach_source;
        public List<TeachStatBean> teach_stat;
        public String teach_subject;
        public String teach_subject_id;
        public String teach_year;
        public String type;
        /**
         * vip_acl and vip_info are wildcard lists as well, so their elements also need checked
         * casts.
         */
        public List<?> vip_acl;
        public List<?> vip_info;
        public String xingzuo_id;
        public String xubaolv;

        /**
         * Teaching statistics, with every count held as a string next to the user_id it belongs
         * to.
         */
        public static class TeachStatBean {
            public String fans_num;
            public String focus_num;
            public String good_total;
            public String home_view_total;
            public String post_total;
            public String reply_total;
            public String user_id;
        }

        /**
         * Bundles a ClassroomVideo with stream, schedule and price fields, where the discount type
         * and discounted price are kept apart from the base price.
         */
        public static class ClassroomBean {
            public ClassroomVideo classroom_video;
            public String desc;
            public String discount_type;
            public String end_time;
            public String group_id;
            public String id;
            public String live_stream;
            public String name;
            public String price;
            public String price_discount;
            public String record_stream;
            public String start_time;
            public String teacher_id;
        }

        public static class TeachQualityBean {
            public String id;
            public String name;
        }

        public static class TeachPoStringBean {
            public String id;
            public String name;
        }

        public static class MymedalListBean {
            public String id;
            public String img;
            public String name;
        }
    }
}

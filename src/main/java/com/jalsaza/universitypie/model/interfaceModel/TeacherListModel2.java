/*
 * A second teacher record whose profile fields are all also found in TeacherListModel, with
 * vip_info added. Its nested ClassroomBean and TeachStatBean repeat TeacherListModel.ClassRoom and
 * Teach_stat field for field, and ClassroomBean adds classroom_video. They are separate types that
 * are not Serializable, so moving values between the two models requires copying them.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class TeacherListModel2 {

    public String user_id;
    public String prov_id;
    public String grade;
    public String role;
    public String gender;
    public String birth;
    public String avatar;
    public String teach_year;
    public String subtype;
    public String type;
    public String level;
    public String subject_name;
    public String signature;
    public String teach_subject;
    public String prov_name;
    public String nickname;
    public String student_num;
    public String xingzuo_id;
    /**
     * Because of the wildcard element type, entries can only be read as Object. Using them
     * requires a cast to the type the list actually holds.
     */
    public List<?> vip_info;
    public List<ClassroomBean> classroom;
    public List<TeachStatBean> teach_stat;

    public static class ClassroomBean {

        public String id;
        public String teacher_id;
        public String group_id;
        public String start_time;
        public String end_time;
        public String live_stream;
        public String record_stream;
        public String name;
        public String desc;
        public String price;
        public String price_discount;
        public String block_desc;
        public String discount_type;
        public ClassroomVideo classroom_video;
    }

    public static class TeachStatBean {

        public String user_id;
        public String home_view_total;
        public String post_total;
        public String good_total;
        public String fans_num;
        public String focus_num;
        public String reply_total;
    }
}

/*
 * A flat teacher profile record that does not extend InterfaceResponseBase. It holds identity,
 * region, teaching and level details, mostly as strings, plus lists of tags, stats, classrooms,
 * teaching fragments and teaching points. TeacherListResponseModel carries lists of it, and
 * VideoModel reuses the nested Teach_stat type, so field changes there reach both.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.io.Serializable;
import java.util.List;

public class TeacherListModel {
    /**
     * Count-like values in this class are kept as text, so callers must parse them before doing
     * arithmetic, and a field that was never set stays null.
     */
    public String user_id;
    public String is_complete;
    public String source_id;
    public String is_nofocususer;
    public String have_classroom;
    public String show_userid;
    public String prov_id;
    public String grade;
    public String role;
    public String gender;
    public String birth;
    public String avatar;
    public String teach_year;
    public String subtype;
    public String teach_source;
    public String type;
    public String mygold_num;
    public String level;
    public String subject_name;
    public String next_level_exp;
    public String teach_subject;
    public String xubaolv;
    public String mobile;
    public String teach_plan;
    public String xingzuo_id;
    public String prov_name;
    public String nickname;
    public String student_num;// 小组人数
    public String teach_exp;// 辅导心得
    public String teach_subject_id;// 科目id
    public String signature;
    /**
     * 科目和层级
     **/
    public List<String> myface_tags;
    public List<Teach_stat> teach_stat;
    public List<ClassRoom> classroom;// 报名课程列表
    /**
     * 授课片段
     **/
    public List<TeachQualityModel> teach_quality;
    public List<UserCenterTeachPointModel> teach_point;


    /**
     * Serializable even though the enclosing TeacherListModel is not. Because it is static, it can
     * be serialized on its own without the outer record. VideoModel also holds lists of this type.
     */
    public static class Teach_stat implements Serializable {
        public String user_id;
        public String home_view_total;
        /**
         * 动态发帖数
         **/
        public String post_total;
        public String good_total;
        public String fans_num;
        public String reply_total;
        public String focus_num;
    }

    /**
     * Static and Serializable like Teach_stat. Its fields match TeacherListModel2.ClassroomBean,
     * except that it has no classroom_video field.
     */
    public static class ClassRoom implements Serializable {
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
    }

    /**
     * Holds only an id and a name, the same two fields as UserCenterTeachPointModel. It is used
     * here for teach_quality.
     */
    public static class TeachQualityModel {
        public String id;
        public String name;
    }
}

/*
 * Extends UserInfoModelNew with teacher profile fields: classrooms, teaching quality and teaching
 * stats built from TeacherListModel's nested types, plus counts, plan text and good_users.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import com.jalsaza.universitypie.model.usuallyModel.UserInfoModelNew;

import java.util.List;

/**
 * 社区中用户个人信息类
 */
public class CommunityUserCenterUserInfoModel extends UserInfoModelNew{

    /**
     * Each of these lists uses a nested type of TeacherListModel, so changes there reshape this
     * class.
     */
    public List<TeacherListModel.ClassRoom> classroom; //直播间
    public String is_yuyue;
    public String student_num;
    public String teach_subject_id; //开设学科
    public String teach_year; //执教年限
    public String source_id; //是否可预约：0-否，1-是
    public List<TeacherListModel.TeachQualityModel> teach_quality; //教学质量
    public String xubaolv; //续报率
    public String active_orderno; //活动期数
    public String teach_plan;
    public List<TeacherListModel.Teach_stat> teach_stat; //授课specialty对象数组
    public List<UserInfoModelNew> good_users;
}

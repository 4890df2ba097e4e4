package com.jalsaza.universitypie.model.usuallyModel;

import android.text.TextUtils;

import com.jalsaza.universitypie.model.interfaceModel.MedalModel;
import com.jalsaza.universitypie.model.interfaceModel.UserCenterTeachPointModel;

import java.io.Serializable;
import java.util.List;

/**
 * 用户个人信息的Model
 */
public class UserInfoModelNew implements Serializable {

    /**
     * 根据UserInfoModel的信息升级后的新Model，用来存储用户个人信息
     */


    public String user_id = ""; //用户userid
    /**
     * Unlike UserInfoModel, most fields here have no default and stay null until set.
     */
    public String nickname; //用户名字昵称
    public String gender;//性别 1代表男生，其他代表女生
    public String signature;  //签名
    public String birth;  //生日
    public String mobile; //手机号

    public String is_focus = "0";//当前登陆用户 是否 关注了本model用户 0=>未关注 1=>已关注
    public String is_complete = "0";  //用户是否完善个人信息 0=>未完善 1=>已完善
    public String prov_id = "0";  //省id
    public String prov_name; //省名称
    public String gps_prov_id = "0"; //根据gps信息的省份id
    public String gps_prov_name;   //根据gps的地理位置的省份名
    public String level; //等级
    public String next_level_exp; //升级还需要的经验
    public String grade; //  年级 ,1初中生 2高中生
    public String type;  //用户类型 1在读生 2已毕业   主要应该是从老版本留下来的，现在用处不是很大
    public String subtype;  //用户subtype  1在读生的子类型 1理科生 2文科生，2已毕业的子类型 1高考生 2非高考生，3准考生，没有上过高三的类型
    public String subject_name;  //学科的名字
    public String avatar;  //个人头像
    public String mygold_num; //分数
    public String price; //咨询价格
    public String opentype; //qq,wx, 第三方标示
    public String openuname; //第三方登陆用户
    public String openpic; //第三方登陆头像
    public String openid; //第三方用户
    public String opentoken; //第三方的token
    public String opentotime; //第三方时间
    public String medal_num; //勋章数量，未使用
    public String xingzuo_id;
    public String myfocus_num = "0";
    public String mychit_num = "0";
    public String mycollection_num = "0";
    public String mymajor_num = "0";
    public String is_nofocususer;
    public List<String> myface_tags; //标签 ,主要在好友个人中心中 使用
    public List<UserCenterTeachPointModel> teach_point; //学霸特色
    public List<MedalModel> mymedal_list; //多个徽章
    public List<VipInfoModel> vip_info; //会员特色
    public List<SeeMeUserInfoStatModel> stat; //看我列表中的单个Item(本Model是UserInfoModelNew中List<Seeme....>里面的多个Model之一)
    public String match_num; //我的赛事总数
    public List<Integer> vip_acl;   //用户的会员等级，用来判断用户是否可以使用 等级标识
    /**
     * 角色身份，2代表老师身份，其他代表其他角色
     */
    public String role = "";
    public String teach_exp = "";
    public String teach_source = "";
    public String teach_subject = "";
    public String expert_post; //老师职务
    public String teacher_intro;  //老师简介
    /**
     * 普通用户：0
     * 超级客服：1
     * 客服：2
     * 专家老师：3
     */
    public String role_acl;//身份
    public String graduation_year; //毕业年份
    /**
     * 属性：是否展示
     * 1展示  2不展示
     */
    public String is_show;


    public static class VipInfoModel {
        public String id;
        public String user_id;
        public String vip_level;
        public String start_time;
        public String end_time;
        public String active;
        public String accrue_time;    //int
    }

    /**
     * Sets only prov_id and prov_name; a null prov_id makes getDefaultProvID skip to gps_prov_id.
     */
    @Deprecated
    public UserInfoModelNew(String prov_id, String prov_name) {
        this.prov_id = prov_id;
        this.prov_name = prov_name;
    }
    public UserInfoModelNew() {

    }

    /**
     * @return 用户应该默认显示的已登录省份 （优先获取用户的prov_id prov_name, 其次使用 用户的gps_prov_id
     * gps_prov_name, 如果这些信息都没有 默认 北京
     */
    public String getDefaultProvID() {
        // A null or "0" prov_id falls back to gps_prov_id, then to "11"; the name is chosen
        // separately below.
        if (prov_id != null && !"0".equals(prov_id)) {
            return prov_id;
        } else if (gps_prov_id != null && !"0".equals(gps_prov_id)) {
            return gps_prov_id;
        }

        return "11";
    }

    /**
     * @return 用户应该默认显示的已登录省份名（优先获取用户的prov_id prov_name, 其次使用 用户的gps_prov_id
     * gps_prov_name, 如果这些信息都没有 默认 北京
     */
    public String getDefaultProvName() {
        // prov_name and prov_id are checked independently, so the returned id and name can come
        // from different sources.
        if (!TextUtils.isEmpty(prov_name)) {
            return prov_name;
        } else if (!TextUtils.isEmpty(gps_prov_name)) {
            return gps_prov_name;
        }

        return "北京";
    }

    /**
     * @return 省份是否为北京
     */
    public boolean isInBeijing() {
        // Only prov_name is checked, so this is false when only gps_prov_name or prov_id is set.
        if(TextUtils.isEmpty(prov_name)){
            return false;
        }
        return prov_name.equals("北京");
    }

    /**
     * @return 当前登录身份是否为老师身份
     */
    public boolean isTeacher() {
        // Only role "2" counts as teacher; role_acl is not consulted.
        return "2".equals(role);
    }

    /**
     * @return 资料是否完整
     */
    public boolean isComplete() {
        // is_complete starts as "0" here but "1" in UserInfoModel, so a fresh model reports
        // incomplete.
        return "1".equals(is_complete);
    }
}

/*
 * Serializable user profile whose scalar string fields start at "" or "0", so they are not null
 * unless parsing overwrites them. The two getters choose which province to show. A chosen province
 * wins over a GPS-derived one, and a fixed fallback is used when neither is set. The GPS
 * constructor fills only the GPS pair and leaves prov_id at "0", so the id getter falls through to
 * gps_prov_id.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import android.text.TextUtils;

import com.jalsaza.universitypie.model.interfaceModel.MedalModel;
import com.jalsaza.universitypie.model.interfaceModel.UserCenterTeachPointModel;

import java.io.Serializable;
import java.util.List;

/**
 * 用户个人信息的Model
 */
public class UserInfoModel implements Serializable{

    public String user_id="";
    public String is_complete="1";
    public String prov_id="0";
    public String prov_name="";
    public String gps_prov_id="0";
    public String gps_prov_name = "";
    public String subtype="";
    public String xingzuo_id="";
    public String myfocus_num="0";
    public String mychit_num="0";
    public String mycollection_num="0";
    public String mymajor_num="0";//我的专业数量
    public String opentoken="";
    public String opentotime="";
    public String openid="";
    public String role="";
    public String teach_exp="";
    public String teach_source="";
    public String teach_subject="";
    public String level="";
    public String mobile="";
    public String birth="";
    public String mygold_num="";//任务积分数量
    public String nickname="";
    public String avatar="";
    public String type="";
    public String grade="";
    public String subject_name="";
    public String gender="";
    public String signature="";
    public String next_level_exp="";
    public String opentype="";
    public String openuname="";
    public String openpic="";

    /**
     * 用户信息中的兴趣标签列表
     */
    public List<String> myface_tags;

    /**
     * 用户个人中心的徽章
     */
    public List<MedalModel> mymedal_list;
    public String medal_num;  //徽章总数

    /**
     * 我的会员中学霸会员的标签
     */
    public List<UserCenterTeachPointModel> teach_point;
    /*
    Json:
    "teach_point":[
    {"point_name":"抛物线顶点坐标公式","point_id":"faa78bce-30f8-11e5-badf-00163e00466b"},{"point_name":"抛物线顶点坐标公式111","point_id":"faa7e925-30f8-11e5-badf-00163e00466b"},{"point_name":"抛物线顶点坐标公式11","point_id":"faa8a3ae-30f8-11e5-badf-00163e00466b"},{"point_name":"抛物线顶点坐标公式22","point_id":"faa7fef3-30f8-11e5-badf-00163e00466b"}
    ],
     */

    /**
     * 该用户是否被当前登陆用户关注
     */
    public String is_nofocususer;//是否关注 0关注 1没有关注

    //===============================================================================

    protected UserInfoModel() {

    }

    /**
     * 使用GPS定位得到的省份信息创建
     */
    public UserInfoModel(String gps_prov_id, String gps_prov_name) {
        // prov_id keeps its "0" default, so getDefaultProvID returns this gps_prov_id unless it is
        // also "0" or null.
        this.gps_prov_name = gps_prov_name;
        this.gps_prov_id = gps_prov_id;
    }

    /**
     * @return 用户应该默认显示的已登录省份 （优先获取用户的prov_id prov_name, 其次使用 用户的gps_prov_id
     * gps_prov_name, 如果这些信息都没有 默认 北京
     */
    public String getDefaultProvID() {
        // Both null and "0" count as unset; for example, prov_id "0" with gps_prov_id "23" returns
        // "23".
        if (prov_id != null && !"0".equals(prov_id)) {
            return prov_id;
        } else if (gps_prov_id != null && !"0".equals(gps_prov_id)) {
            return gps_prov_id;
        }

        // Reached only when both ids are null or "0".
        return "11";
    }

    /**
     * @return 用户应该默认显示的已登录省份名（优先获取用户的prov_id prov_name, 其次使用 用户的gps_prov_id
     * gps_prov_name, 如果这些信息都没有 默认 北京
     */
    public String getDefaultProvName() {
        // Names are tested for null or empty rather than "0", and are chosen independently of the
        // id getter, so the returned id and name can come from different sources.
        if (!TextUtils.isEmpty(prov_name)) {
            return prov_name;
        } else if (!TextUtils.isEmpty(gps_prov_name)) {
            return gps_prov_name;
        }

        // Returned only when both names are null or empty.
        return "北京";
    }
}

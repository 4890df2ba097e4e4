package com.jalsaza.universitypie.model.usuallyModel;

import com.jalsaza.universitypie.model.interfaceModel.IndexResponseModel;

import java.io.Serializable;
import java.util.List;

public class SchoolInfo implements Serializable {


    public String uni_id;//	大学id
    /**
     * These flags are Strings such as "0" or "1", so test them with equals, not numerically.
     */
    public String is_focus;//	是否关注 0没有关注 1以关注
    public String prov_id;//	省份id
    public String prov_name;//	省份
    public String uni_name;//		大学名称
    public String uni_rank;//	大学等级 1为国内 2为国外
    //uni_type_name	大学类型  ==== 综合  师范  农 工
    //uni_prop_name	公立私立  === 公立 私立
    //uni_level	大学水平    ===综合 985  211  一本
    public String uni_type_name;//	大学类型
    public String uni_prop_name;//	公有私
    public String uni_level;//	大学等级(条件：国内才有)
    public String header_img;
    //chengshi	所在城市
    //xuefei	学费   === 6500
    //probably	录取概率:冲刺|稳妥|保底   === 保底
    //uni_life	校生活图
    // img_total	预览图总数
    // sex_ratio	男女生比  === [[52,"男生"],[48,"女生"]]
    // gaofengqi_state	//是否为高峰期   0=>非高峰期    1=>备考高峰时 2=>填报高峰时
    //tips 显示提示语
    public String chengshi;//	所在城市
    public String xuefei;//

    public String probably;//	录取概率:冲刺|稳妥|保底
    public String uni_life;//	校生活图
    /**
     * img_total starts as "0", so it is not null unless set to null.
     */
    public String img_total = "0";//	预览图总数
    public String banxue;//		班主任学风
    /**
     * Each inner list holds a value and a label, both typed as String; parse the value before
     * doing arithmetic.
     */
    public List<List<String>> sex_ratio;//	男女生比 === [[52,"男生"],[48,"女生"]]
    public String gaofengqi_state;

    //是否为985、211、是否为本科二批上线
    public String is_985;//是否为985(1是 0否)
    public String is_211;//是否为211(1是 0否)
    public String is_benkeerpi;//是否为本科二批(1是 0否)
    public String is_benkeyipi;//是否为本科一批(1是 0否)
    public String admis_tel;//教务联系电话
    public String gkp_rank;//排名
    /**
     * is_buy_paicard is an int, unlike the String flags around it.
     */
    public int is_buy_paicard;// 是否购买排卡，1购买，0未购买
    public String paicard_price;//排卡的价格

    public String tips;//显示提示语
    public String biyesheng;//就业率

    public String uni_intro;  //得分层模块的 校园简介，内容不用左对齐

    public List<IndexResponseModel.ResBean.FunctionIconBean> function_icon;  //展示更多功能的 功能按钮
}

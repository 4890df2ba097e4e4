/*
 * One page of a school ranking, holding the school list, the paging values and the rank's name and
 * id, with every number held as a string.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import java.io.Serializable;
import java.util.List;

/**
 * 院校排名榜的 Model
 */
public class SchoolRankItem implements Serializable{

    public List<SchoolInfo> school_list;
    public String index;
    public String total;
     public String pagesize;     //自定义添加，因为接受的服务器数据中没有这个字段，代表院校排名榜一页显示的院校总数
     public String break_count; //自定义添加，因为接受的服务器数据中没有这个字段，代表 考生覆盖率中 低于考生总分的人数,展示成总名次使用
     public String rank_name;
     public String rank_id;
}

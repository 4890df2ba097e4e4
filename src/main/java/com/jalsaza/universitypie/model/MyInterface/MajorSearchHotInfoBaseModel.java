/*
 * One major in the search results: an id and a name, both kept as strings.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 专业搜搜界面,热门专业信息接口返回值类
 */
public class MajorSearchHotInfoBaseModel {
    public String major_id;
    public String major_name;
}

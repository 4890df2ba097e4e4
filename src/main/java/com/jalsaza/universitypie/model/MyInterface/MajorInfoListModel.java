/*
 * One major category: a title and a logo address, both starting empty, plus its list of child
 * majors.
 */
package com.jalsaza.universitypie.model.MyInterface;

import com.jalsaza.universitypie.model.usuallyModel.ChildMajorInfoListModel;

import java.util.List;

/**
 * 专类的父类信息接口通信返回值
 */
public class MajorInfoListModel {

    public String title = ""; //专业类的标题
    public String major_url = ""; //专业类的logo地址
    /**
     * No initializer, so the list is null until assigned, unlike the two strings above.
     */
    public List<ChildMajorInfoListModel> major_list;
}

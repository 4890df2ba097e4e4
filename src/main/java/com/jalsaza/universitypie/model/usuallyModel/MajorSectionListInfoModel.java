/*
 * One major section holding its code, its name and a list of child entries typed by the
 * MajorChildListInfo interface.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import com.jalsaza.universitypie.model.MyInterface.MajorChildListInfo;

import java.util.List;

/**
 * 本科专业大类，例如：农学类，医学类，理学类等
 */
public class MajorSectionListInfoModel {
    //目标中的 "major_code":"0302","major_name":"政治学类"
    public String major_code;
    public String major_name;
    //目标中的"child"
    public List<MajorChildListInfo> child;
}

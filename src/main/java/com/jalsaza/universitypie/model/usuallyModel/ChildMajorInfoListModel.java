/*
 * Extends the single-major model with a nested list of child majors, matching the JSON sample
 * below.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import java.util.List;

/**
 * 带有子专业的专业ModelJSON：
 * {"major_id":"090103","major_name":"农学类","major_tab_title":"指导","major_type":"1","major_rank":"模块1",
 * "employ_rank":"模块2","study_time":"模块3","child_major_list":[{"major_id":"090104","major_name":"种子科学与工程",
 * "major_tab_title":"指导","major_type":"2","major_rank":"模块1","employ_rank":"模块2","study_time":"模块3"}]}
 */
public class ChildMajorInfoListModel extends MajorInfoModel {
    /**
     * Each child is a plain MajorInfoModel, so nesting stops one level down.
     */
    public List<MajorInfoModel> child_major_list;
}

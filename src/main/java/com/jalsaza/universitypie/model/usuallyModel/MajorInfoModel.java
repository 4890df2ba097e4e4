/*
 * Flat holder for one major's JSON fields; every value, including major_type and the rank fields,
 * stays a string as sent.
 */
package com.jalsaza.universitypie.model.usuallyModel;

/**
 * 本科专业信息Model，其中包含有专业子类别里面的每一个专业的Model
 * 目标JSON：{"major_id":"090103","major_name":"农学类","major_tab_title":"指导","major_type":"1","major_rank":"模块1",
 * "employ_rank":"模块2","study_time":"模块3"}
 */
public class MajorInfoModel {
    public String major_id;
    public String major_name;
    public String major_tab_title;
    public String major_type;
    public String major_rank;
    public String employ_rank;
    public String study_time;
}

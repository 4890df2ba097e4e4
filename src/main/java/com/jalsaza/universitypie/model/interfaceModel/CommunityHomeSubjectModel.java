/*
 * One subject link: id and title strings plus an int send_type.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * 话题的模型
 */
public class CommunityHomeSubjectModel {
    public String id;
    public String title;
    public int send_type; //跳转类型
}

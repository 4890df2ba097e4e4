/*
 * Pairs a major code with its name for one child major entry.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 历史志愿里的孩子专业信息信息
 */
public class MajorChildListInfo {

    public String major_code;
    public String major_name;
}

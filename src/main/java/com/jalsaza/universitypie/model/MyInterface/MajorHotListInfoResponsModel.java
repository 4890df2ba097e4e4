/*
 * Hot-major response: res wraps a total and the list of hot majors, each an id and a name.
 */
package com.jalsaza.universitypie.model.MyInterface;

import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;

import java.util.List;

/**
 * 专业搜索:热门专业信息接口通信返回值类
 */
public class MajorHotListInfoResponsModel extends InterfaceResponseBase {
    public MajorSearchHotInfoModel res;

    public static class MajorSearchHotInfoModel {
        public String total;
        public List<MajorSearchHotInfoBaseModel> major_list;

    }

    /**
     * This second total sits at the top level and is a separate field from res.total.
     */
    public String total;
}

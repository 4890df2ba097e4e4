/*
 * Response that adds res, which holds a list of tag strings and a description string.
 */
package com.jalsaza.universitypie.model.MyInterface;

import com.jalsaza.universitypie.model.interfaceModel.InterfaceResponseBase;

import java.util.List;

/**
 * 得到刷脸成功值的通信返回值类
 */
public class UserBrushFaceResponsModel extends InterfaceResponseBase {
    public UserBrushFaceModel res;

    /**
     * A non-static inner class, so each instance is bound to an enclosing response instance.
     */
    public class UserBrushFaceModel{
        public List<String> myface_tags;
        public String myface_desc;
    }
}

/*
 * Purchased-class response whose res is a list of VideoModel entries.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 已购买课程的通信返回值类
 */
public class ClassHasBuyResponseModel extends InterfaceResponseBase{

    public List<VideoModel> res;
}

/*
 * Daily news response whose res is a list of DayStudyTabItemModel entries.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 每日要闻--接口通信
 */
public class DayStudyResponseModel  extends  InterfaceResponseBase{

    public List<DayStudyTabItemModel> res;
}

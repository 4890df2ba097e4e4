/*
 * Holds the list of major sections parsed from the ben JSON array.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import java.util.List;

/**
 * 专业JSON模型，其中包含大类，各个子类别，各个子类别的具体专业
 */
public class Ben {
    public List<MajorSectionListInfoModel> ben;
}

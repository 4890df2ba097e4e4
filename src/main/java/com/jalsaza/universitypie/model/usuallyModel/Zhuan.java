/*
 * Holds the list of major sections parsed from the zhuan JSON array.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import java.util.List;

/**
 * 专业JSON模型，其中包含大类，各个子类别，各个子类别的具体专业
 */
public class Zhuan {
    public List<MajorSectionListInfoModel> zhuan;
}

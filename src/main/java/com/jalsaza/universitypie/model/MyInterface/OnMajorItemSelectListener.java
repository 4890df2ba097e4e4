/*
 * Selection callback whose type argument has two named values here: TYPE_LEFT as 0 and TYPE_RIGHT
 * as 1.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 志愿帮填点击了志愿回调
 */
public interface OnMajorItemSelectListener {

    int TYPE_LEFT = 0;
    int TYPE_RIGHT = 1;

    void OnMajorItemSelect(int position, String majorId, String majorName, int type);
}

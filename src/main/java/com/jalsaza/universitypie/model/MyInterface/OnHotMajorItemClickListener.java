/*
 * Callback that receives the id and name of a clicked hot major.
 */
package com.jalsaza.universitypie.model.MyInterface;

/**
 * 热门专业点击回调
 */
public interface OnHotMajorItemClickListener {

    void OnHotMajorItemClick(String majorId, String majorName);
}

package com.jalsaza.universitypie.model.MyInterface;

/**
 * 状态发生变化的接口
 */
public interface ChangeSchoolStat {

    /**
     * 改变了状态
     */
    void changedSchoolStatListener(boolean isSelected);

    /**
     * 请求失败了
     */
    void requestFail();
}

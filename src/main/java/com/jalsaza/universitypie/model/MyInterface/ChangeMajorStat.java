package com.jalsaza.universitypie.model.MyInterface;

/**
 * 状态发生变化的接口
 */
public interface ChangeMajorStat {

    /**
     * 改变了状态
     */
    void changedMajorStatListener(boolean isSelected);
}

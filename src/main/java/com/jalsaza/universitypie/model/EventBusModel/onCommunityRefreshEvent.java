/*
 * Deprecated holder for one flag saying whether the community list needs a refresh.
 */
package com.jalsaza.universitypie.model.EventBusModel;

/**
 * 删除了社区贴子的通知类
 */
@Deprecated
public class onCommunityRefreshEvent {

    public boolean needRefresh; //是否需要刷新
}

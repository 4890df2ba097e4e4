/*
 * Response whose res wraps only a reply list; the wrapper is non-static, so it needs an enclosing
 * instance.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 社区帖子详情的接口通信返回值类
 */
public class CommunityPostListModel extends InterfaceResponseBase{

    public CommunityPostDetailModel res;

    public class CommunityPostDetailModel {
        public List<CommunityPostDetaiReplylModel> reply;
    }
}

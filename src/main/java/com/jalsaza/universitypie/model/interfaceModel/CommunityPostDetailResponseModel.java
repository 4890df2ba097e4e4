/*
 * Post detail response in which res pairs the post's info with a list of replies.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 社区贴子详情接口通信返回值类
 */
public class CommunityPostDetailResponseModel extends InterfaceResponseBase{

    public CommunityPostDetailModel res;

    /**
     * A static nested class, so it can be built without a response instance.
     */
    public static class CommunityPostDetailModel {
        public CommunityPostDetaiInfolModel info;
        public List<CommunityPostDetaiReplylModel> reply;
    }
}

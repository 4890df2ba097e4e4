/*
 * Home feed response: res groups a top10 list and a feed list, both of CommunityHomeModel items,
 * with a list of ad entries that each hold a type, a summary and a url.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 社区首页列表返回值类
 */
public class CommunityHomeResponseModel extends InterfaceResponseBase{

    public CommunityHomePostModel res;

    public static class CommunityHomePostModel {
        public List<CommunityHomeModel> top10;
        public List<CommunityAdModel> ad;
        public List<CommunityHomeModel> feed;
    }

    /**
     * 帖子中分享的返回值
     */
    public static class CommunityAdModel {
        public String type;
        public String summary;
        public String url;
    }
}

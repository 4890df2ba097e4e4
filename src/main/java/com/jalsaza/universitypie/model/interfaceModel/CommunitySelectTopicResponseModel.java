/*
 * Topic list response whose res is a list of CommunitySelectTopicModel entries.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 社区首页话题返回值类
 */
public class CommunitySelectTopicResponseModel  extends InterfaceResponseBase{

    public List<CommunitySelectTopicModel> res;
}

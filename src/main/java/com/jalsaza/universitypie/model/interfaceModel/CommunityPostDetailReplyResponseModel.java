/*
 * Reply page response: res lists the replies, and ext_1 lists ExtendModel_1_content entries
 * resolved from this package.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 社区贴子详情回复分页接口通信返回值类
 */
public class CommunityPostDetailReplyResponseModel extends InterfaceResponseBase{

    public List<CommunityPostDetaiReplylModel> res;

    public List<ExtendModel_1_content> ext_1;
}

/*
 * Holds the same reply entries as other detail responses, but res is the bare list.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 社区帖子详情接口通信返回值类<老师>
 */
public class CommunityPostListTeacherModel extends InterfaceResponseBase {
    public List<CommunityPostDetaiReplylModel> res;
}

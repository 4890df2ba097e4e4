/*
 * Pairs a teacher_info record with a list of VideoModel entries inside ResBean.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class XiaozuListResponseModel extends InterfaceResponseBase{

    public ResBean res;

    public static class ResBean {
        public CommunityUserCenterUserInfoModel teacher_info;
        public List<VideoModel> video_list;
    }
}

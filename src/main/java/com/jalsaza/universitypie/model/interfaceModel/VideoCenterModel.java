/*
 * Wraps a list of VideoModel entries in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * #Description:视频中心
 */
public class VideoCenterModel extends InterfaceResponseBase {
    public List<VideoModel> res;
}

/*
 * A single-field record holding the video address; UserGameFaceResponseModel wraps it.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class UserGameFaceModel {
    public String url;// string MP4地址
}

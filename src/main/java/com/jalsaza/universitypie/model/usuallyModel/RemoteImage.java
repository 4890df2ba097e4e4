/*
 * Describes a remote image by url, md5, type, subType, width and height, alongside a Bitmap field.
 */
package com.jalsaza.universitypie.model.usuallyModel;

import android.graphics.Bitmap;

public class RemoteImage {
    public String url;
    public String md5;
    public Bitmap bitmap;
    public String type;
    public int subType;
    public int width;
    public int height;
}

// Stand-in for Hyphenate's PathUtil (com.hyphenate.util): where chat images are kept (chat/image under external storage).
package com.hyphenate.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {

    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "chat/image");
        dir.mkdirs();
        return dir;
    }
}

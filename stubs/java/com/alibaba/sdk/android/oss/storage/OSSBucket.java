// Stand-in for the old Alibaba OSS API's OSSBucket (com.alibaba.sdk.android.oss.storage): a local folder.
package com.alibaba.sdk.android.oss.storage;

import java.io.File;

public class OSSBucket {

    private final File folder;

    public OSSBucket(File folder) {
        this.folder = folder;
    }

    public File getFolder() {
        return folder;
    }
}

// Stand-in for Hyphenate's EMImageMessageBody (com.hyphenate.chat): the image file serves as its own thumbnail.
package com.hyphenate.chat;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return EMDownloadStatus.SUCCESS;
    }

    public String thumbnailLocalPath() {
        return getLocalUrl();
    }
}

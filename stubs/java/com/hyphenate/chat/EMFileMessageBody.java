// Stand-in for Hyphenate's EMFileMessageBody (com.hyphenate.chat): a body backed by a file on this machine, so it is never left to download.
package com.hyphenate.chat;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {

    public enum EMDownloadStatus {
        DOWNLOADING, SUCCESS, FAILED, PENDING
    }

    private final File file;

    EMFileMessageBody(File file) {
        this.file = file;
    }

    public String getLocalUrl() {
        return file.getPath();
    }

    /**
     * Gives the local file path here; Hyphenate gives the server URL.
     */
    public String getRemoteUrl() {
        return file.getPath();
    }

    public String getSecret() {
        return "";
    }

    public String getFileName() {
        return file.getName();
    }

    public EMDownloadStatus downloadStatus() {
        return EMDownloadStatus.SUCCESS;
    }
}

// Stand-in for Hyphenate's EMNormalFileMessageBody (com.hyphenate.chat): any other file.
package com.hyphenate.chat;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {

    private final File file;

    public EMNormalFileMessageBody(File file) {
        super(file);
        this.file = file;
    }

    public long getFileSize() {
        return file.length();
    }
}

// Stand-in for Hyphenate's EMCmdMessageBody (com.hyphenate.chat): a command with its action text.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}

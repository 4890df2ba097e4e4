// Stand-in for Hyphenate's EMMessageBody (com.hyphenate.chat): what a message carries.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}

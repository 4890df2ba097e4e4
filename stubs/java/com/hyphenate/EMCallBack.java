// Stand-in for Hyphenate's EMCallBack (com.hyphenate): the result of a send or a login.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

/*
 * Reuses all of MyQuestionFragment's list behaviour and only swaps the request path to
 * postListenListPath.
 */
package com.jalsaza.universitypie.fragment;

import com.jalsaza.universitypie.UrlConstants;

/**
 * 我收听的问题：别人提问、我付费收听过的回复，列表与我的提问相同
 */
public class OtherQuestionFragment extends MyQuestionFragment {

    @Override
    protected String getListPath() {
        return UrlConstants.postListenListPath;
    }
}

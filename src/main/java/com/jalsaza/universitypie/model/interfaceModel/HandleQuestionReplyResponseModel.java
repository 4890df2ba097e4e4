/*
 * Returns a single CommunityPostDetaiReplylModel in res alongside the base status fields.
 */
package com.jalsaza.universitypie.model.interfaceModel;

public class HandleQuestionReplyResponseModel extends InterfaceResponseBase {
    public CommunityPostDetaiReplylModel res;
}

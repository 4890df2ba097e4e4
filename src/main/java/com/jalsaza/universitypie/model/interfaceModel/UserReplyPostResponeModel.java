/*
 * Wraps a list of UserReplyPostModel entries in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class UserReplyPostResponeModel extends InterfaceResponseBase{
    public List<UserReplyPostModel> res;
}

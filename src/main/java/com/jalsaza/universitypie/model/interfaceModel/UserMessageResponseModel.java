/*
 * Wraps a list of UserMessageModel categories in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class UserMessageResponseModel extends InterfaceResponseBase {

    public List<UserMessageModel> res;

}

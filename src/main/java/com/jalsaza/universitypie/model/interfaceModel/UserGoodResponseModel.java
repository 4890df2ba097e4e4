/*
 * Wraps a list of UserGoodModel entries in res.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class UserGoodResponseModel extends InterfaceResponseBase {

    public List<UserGoodModel> res;

}

/*
 * Returns a flat list of TiKuIndexModel.ZhenTiPaper, the same paper type used by the home page
 * lists.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 题库更多
 *
 */
public class TiKuMoreModel extends InterfaceResponseBase {
    public List<TiKuIndexModel.ZhenTiPaper> res;
}

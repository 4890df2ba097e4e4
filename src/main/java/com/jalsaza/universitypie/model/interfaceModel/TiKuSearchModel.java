/*
 * Holds one url string inside TiKuSearch, an inner class that needs an enclosing TiKuSearchModel
 * to be created.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * 题库搜题
 *
 */
public class TiKuSearchModel extends InterfaceResponseBase{
	public TiKuSearch res;
	public class TiKuSearch {
		public String url;
	}
}

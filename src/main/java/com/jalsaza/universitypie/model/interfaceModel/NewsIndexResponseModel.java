/*
 * News index response. res holds an advertisement image and link plus tabs, and each tab carries
 * its paging strings and a list of news items. String fields default to empty strings, while the
 * list fields default to null. All three nested classes are inner, not static.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class NewsIndexResponseModel extends InterfaceResponseBase {
	public NewsTabListModel res;
	public class NewsTabListModel {
		public String ads_img = "";
		public String ads_href = "";
		public List<NewsTabItemModel> tab_list;
	}
	public class NewsTabItemModel {
		public String tab_id = "";
		public String tab_name = "";
		public String total = "";
		public String pagesize = "";
		public String break_count = "";
		public List<NewsItemModel> news_list;
	}
	public class NewsItemModel {
		public String news_id = "";
		public String news_name = "";
		public String news_img = "";
		public String news_intro = "";
		public String news_time = "";
		public String news_url = "";
	}
}

/*
 * Order history response. res is a list of OrderDetail entries, each holding order ids, prices,
 * purchase time, pay status, type and linked post and reply ids, all as strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class OrderListModel extends InterfaceResponseBase {
	public List<OrderDetail> res;
	public class OrderDetail{
		public String remark;
		public String order_no;
		public String price;
		public String buy_time;
		public String id;
		public String user_id;
		public String true_price;
		public String pay_status;
		public String icon;
		public String type;
		public String post_id;
		public String reply_id;
		public String order_id;
	}
}

/*
 * Volunteer plan result. res pairs the user's info (year, weici, batch, score, date) with a list
 * of wishes. Each wish names a school with its low, major_rate and plan count, and adds a wish id
 * and a list of majors.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class RobotVolunsResult extends InterfaceResponseBase {
	private static final long serialVersionUID = -3281343103965847759L;

	public ResBean res;

	public static class ResBean {


		public MyInfoBean my_info;
		public List<WishListBean> wish_list;
	}

	public static class MyInfoBean {

		public String year;
		public String weici;
		public String batch;
		public String score;
		public String date;
	}

	public static class WishListBean {

		public String low;
		public String uni_id;
		public String uni_name;
		public String major_rate;
		public String plan_num;
		public String wish_id;
		public List<String> major_list;
	}
}

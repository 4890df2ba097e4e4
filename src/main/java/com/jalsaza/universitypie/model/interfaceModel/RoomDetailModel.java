/*
 * Classroom detail response. res holds a room's times, prices, discount, streams, description and
 * teacher id. It also carries prepare info, a classroom video, teaching stats and user activity
 * records. RoomVideo and RoomPrepareInfo repeat many of these fields for their own items. Scalar
 * fields are strings except RoomDetail's play_status.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class RoomDetailModel extends InterfaceResponseBase {

    public RoomDetail res;

	public static class RoomDetail {
		public String end_time;
		public String group_id;
		public String price;
		public String start_time;
		public String record_price_rate;
		public String live_stream;
		public String record_stream;
		public String discount_type;
		public String price_discount;
		public RoomPrepareInfo prepare_info;
		public RoomVideo classroom_video;
		public String desc;
		public String id;
		public String teacher_id;
		public String name;
        /**
         * Defaults to -1 when nothing assigns it. It is an int here, while RoomPrepareInfo keeps
         * play_status as a string, so comparing the two needs parsing.
         */
        public int play_status = -1;
		/**
		 * Reuses TeacherListModel's Teach_stat and MyTeachersModel's UserActiveModel for these two
		 * lists.
		 */
		public List<TeacherListModel.Teach_stat> teach_stat;
		public List<MyTeachersModel.UserActiveModel> user_active;
	}

	public static class RoomVideo {
		public String desc;
		public String buy_num;
		public String end_date;
		public String price;
		public String name;
		public String start_date;
		public String id;
		public String live_stream;
		public String record_stream;
		public String teacher_id;
		public String discount_type;
	}

	public static class RoomPrepareInfo {
        public String buy_num;
		public String desc;
		public String discount_type;
		public String end_date;
		public String id;
		public String name;
		public String play_status;
		public String play_status_alert;
		public String price;
		public String record_stream;
		public String start_date;
		public String teacher_id;
	}
}

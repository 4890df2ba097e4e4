/*
 * School score detail response. res holds school-level score rows, per-major score rows, and batch
 * and year filter menus. It also holds admission prediction data plus the purchase status and
 * price for major scores.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SchoolDetailScoreModel extends InterfaceResponseBase {
	public UniversityRes res;

	@SuppressWarnings({"unused", "RedundantSuppression"})
	public static class UniversityRes {
		public String buy_university_major_score_price;
		public List<UniversityScore> university_score;
		public List<FilterModel> filter_batch_menu;
		public List<FilterModel> filter_year_menu;
		public List<MajorScore> major_score;
		// An int flag, unlike the string price kept beside it.
		public int is_buy_university_major_score;
		public Luqu luqu;
	}

	/**
	 * Groups max, own and forecast scores with a list of Probably entries. Each entry gives a
	 * batch name, a symbol, a message and an int num.
	 */
	public static class Luqu{
		public String max_score;
		public String own_score;
		public String forecast_score;
		public List<Probably> probably;
	}
	
	public static class Probably{
		/**可能的批次*/
		public String batch_name;
		public String symbol;
		public String message;
		public int num;
	}
	
	public static class MajorScore{
		public String low;
		public String high;
		public String averge;
		public String profess;
	}
	
	public static class UniversityScore{
		public String average;
		public String rank_average;
		public String enrollment;
		public String low;
		public String province_score;
		public String id;
		public String year;
	}
	
	
}

/*
 * Employment trend response for a school. res holds overall and per-major salary lists, location
 * and industry ratio lists, rate1, rate5 and master_ratio as floats, and purchase state and
 * prices.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SchoolDetailTrendsModel extends InterfaceResponseBase {
	public UniversityRes res;

	public static class UniversityRes {
		/**
		 * Int purchase flag; the two prices beside it are strings.
		 */
		public int is_buy_jiuyequshi;
		public List<Salary> all_salary;
		public float rate1;
		public float rate5;
		public List<MajorSalary> major_salary;
		public float master_ratio;
		public String buy_jiuyequshi_sigh_price;
		public String buy_jiuyequshi_all_price;
		public List<Loc> loc;
		public List<Salary> salary;
		public List<Ind> ind;
	}
	
	/**
	 * The ratio field here is named _ratio, while Ind names its own ratio.
	 */
	public static class Loc{
		public float _ratio;
		/**地址*/
		public String locName;
	}
	
	public static class Ind{
		/**行业名称*/
		public String indName;
		public float ratio;
	}
	
	public static class Salary{
		public float salary;
		public String after_graduation_year;
		
	}
	
	public static class MajorSalary{
		public String salary;
		public String major_name;
	}
	
	
}

/*
 * Score selection response. res holds gufen batch, score and batch name strings, a list of
 * category names and a batch menu. BatchMenu keeps filter_val as an int, unlike the string
 * filter_val in SchoolCanObtainResponseModel.FilterModel.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SelectSchoolScoreModel extends InterfaceResponseBase {
	/**
	 * 选择知道学校高考分数响应基类
	 */
	public Gufen res;
	

	public  class Gufen {
		/**批次*/
		public String gufen_batch;
		/**估分*/
		public String gufen_score;
		/**批次名称*/
		public String gufen_batchname;
		/**科类*/
		public List<String> cate_list;
		/**批次输入菜单*/
		public List<BatchMenu> filter_batch_menu;
	}
	
	public class BatchMenu{
		/**批次名称*/
		public String filter_name;
		/**批次值*/
		public int filter_val;
		
		
	}
}

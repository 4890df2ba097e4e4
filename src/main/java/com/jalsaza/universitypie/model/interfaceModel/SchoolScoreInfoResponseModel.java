/*
 * School score response split by batch. res has four fields named benkeyipi, benkeerpi, benkesanpi
 * and zhuankepi, and each splits its rows into score_list_wen and score_list_li. Each row holds
 * luqurenshu, avg, shengkong, year and weici strings.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

public class SchoolScoreInfoResponseModel extends InterfaceResponseBase{
	/**
	 * 获取学校分数信息响应基类
	 */
	public SchoolScoreInfoBenkeyipiModel res;

	public static class SchoolScoreInfoBenkeyipiModel {
		public SchoolScoreInfoList benkeerpi;
		public SchoolScoreInfoList benkeyipi;
		public SchoolScoreInfoList zhuankepi;
		public SchoolScoreInfoList benkesanpi;
	}

	public static class SchoolScoreInfoList {
		public List<SchoolScoreInfoItem> score_list_wen;
		public List<SchoolScoreInfoItem> score_list_li;
	}

	public static class SchoolScoreInfoItem {
		public String luqurenshu;
		public String avg;
		public String shengkong;
		public String year;
		public String weici;
	}
}

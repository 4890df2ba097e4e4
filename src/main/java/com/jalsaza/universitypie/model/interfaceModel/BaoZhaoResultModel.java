/*
 * Submit result: res gives a post id, total and average scores as strings, and an int count,
 * whereas CommunityHomeModel.BaoZhaoModel stores the scores as floats.
 */
package com.jalsaza.universitypie.model.interfaceModel;

/**
 * 报招结果提交返回值类
 */
public class BaoZhaoResultModel extends InterfaceResponseBase{

    public BaoZhaoResult res;

    public static class BaoZhaoResult {
        public String post_id;
        public String total_score;
        public String avg_score;
        public int total_num;
    }
}

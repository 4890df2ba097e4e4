/*
 * Carries two lists of the same TiKuRank type, myrank and rank, inside TiKuRanks.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 我的答题排行
 *
 */
public class TiKuRankModel extends InterfaceResponseBase {
    public TiKuRanks res;

    public static class TiKuRanks{
        public List<TiKuRank> myrank;
        public List<TiKuRank> rank;
    }

    public static class TiKuRank{
        public String user_id;
        public String avatar;
        public String nickname;
        /**
         * The primitive int and float fields here default to 0 when unset, while total_num is a
         * string and may be null.
         */
        public int rank_num;
        public float true_rate;
        public String total_num;
    }
}

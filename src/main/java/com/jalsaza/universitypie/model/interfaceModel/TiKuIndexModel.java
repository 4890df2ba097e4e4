/*
 * Describes the question-bank home page: subject icons, two paper lists and a remaining start/end
 * pair. Both zhenti_paper and mokao_paper use ZhenTiPaper, and TiKuMoreModel reuses it as well, so
 * changing its fields affects all three lists.
 */
package com.jalsaza.universitypie.model.interfaceModel;

import java.util.List;

/**
 * 题库首页
 *
 */
public class TiKuIndexModel extends InterfaceResponseBase {
    public TiKuIndex res;

    public static class TiKuIndex {
        public List<Icon> icon;
        public List<ZhenTiPaper> zhenti_paper;
        public List<ZhenTiPaper> mokao_paper;
        public Remaining remaining;
    }

    public static class Icon {
        public String subject_id;
        public String subject_name;
        public String subject_icon;
    }

    public static class ZhenTiPaper {
        public String paper_id;
        public String subject_id;
        /**
         * A primitive float, so it reads 0.0 when never set and cannot be told apart from a real
         * zero.
         */
        public float zhunquelv;
        public String subject_name;
        public String join_num;
        public String name;
    }

    public static class Remaining {
        public String start;
        public String end;
    }

}

package com.brirora.ldz.shanghai.model;

import java.util.List;

/**
 * A practice report with three knowledge-point lists and per-section question results. Its nested
 * types repeat ExampaperDetail's but are separate classes. HttpBase.timuList stores TimuList
 * elements.
 */
public class PracticeReport extends BaseModel {

    public List<Weakness> weakness;
    public List<Blackspot> blackspot;
    public List<Difficulty> difficulty;
    public List<TimuList> timuList;

    /**
     * These three types have the same fields but are not interchangeable with each other or with
     * ExampaperDetail's.
     */
    public static class Weakness {
        public int main_knowledge_id;
        public String knowledge_name;
        public Double lossRate;
        public Double difficulty;
    }

    public static class Blackspot {
        public int main_knowledge_id;
        public String knowledge_name;
        public Double lossRate;
        public Double difficulty;
    }

    public static class Difficulty {
        public int main_knowledge_id;
        public String knowledge_name;
        public Double lossRate;
        public Double difficulty;
    }

    /**
     * Mirrors ExampaperDetail.Maps.ItemList, but its questions carry no score.
     */
    public static class TimuList {
        public int id;
        public String name;
        public List<ItemTimuList> itemTimuList;
        public static class ItemTimuList {
            public String timuId;

            public String answer;
            public String isRight;
            public String isCollect;    // 收藏（0未收藏1收藏）
            public String picture;
            public String aliyunVideoCode;  // 难点收藏字段；1有视频，0无视频
        }
    }
}

/*
 * The shape of an exam-paper result for JSON mapping. It holds the paper id and a map with the
 * question count, percentage, score strings, three knowledge-point lists and per-section question
 * results. Section entries are what HttpBase.itemList stores.
 */
package com.brirora.ldz.shanghai.model;

import java.util.List;

public class ExampaperDetail extends BaseModel {
    public int exampaperId;
    public Maps map;

    public static class Maps {
        public int count;
        /**
         * Boxed Double, so it can be null; count, an int, cannot.
         */
        public Double percentage;
        public String score;
        public String averageScore;
        public List<Weakness> weakness;
        public List<Blackspot> blackspot;
        public List<Difficulty> difficulty;
        public List<ItemList> itemList;

        /**
         * Weakness, Blackspot and Difficulty have identical fields but are distinct types, so a
         * list of one cannot be assigned to another.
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
         * One section of the paper with its per-question results.
         */
        public static class ItemList {
            public int id;
            public String name;
            public List<ItemTimuList> itemTimuList;

            public static class ItemTimuList {
                public String timuId;

                public String answer;
                /**
                 * Flags stay strings, so compare them with "0"/"1" text, not numbers.
                 */
                public String isRight;
                public String isCollect;    // 收藏（0未收藏1收藏）
                public String picture;
                public String aliyunVideoCode;  // 难点收藏字段；1有视频，0无视频
                /**
                 * Only the exam variant carries a per-question score; PracticeReport's matching
                 * type has none.
                 */
                public Float score;
            }
        }
    }
}

package com.brirora.ldz.shanghai.model;

import java.util.List;

/**
 * An exam paper with its sections and questions, including any answers already given. It mirrors
 * GetPractice except for the answer-id field and the score. HttpBase.model2 holds one.
 */
public class GetExampaper extends BaseModel {
    public Examper examper;

    public static class Examper {
        /**
         * Spelled examperId here and in GetPractice, so JSON keys must match that spelling.
         */
        public int examperId;
        public String examperName;
        public List<Items> items;

        public static class Items {
            public int id;
            public String name;
            public List<TimuInfos> timuInfos;

            public static class TimuInfos {
                public String id;
                public String timuId;
                public String userAnswer;   // 用户已完成试题信息
                public String answer;
                public String isRight;
                public String mainKnowledgeId;
                public String difficultLevel;
                public String sort;
                /**
                 * The exam-specific answer id; GetPractice uses studentPracticeAnswerId in its
                 * place.
                 */
                public String studentExampaperAnswerId;
                /**
                 * Boxed Float, absent from GetPractice's question type.
                 */
                public Float score;
            }
        }
    }
}

package com.brirora.ldz.shanghai.model;

import java.util.List;

/**
 * A practice set laid out like GetExampaper: sections of questions with the user's prior answers.
 * HttpBase.model1 holds one.
 */
public class GetPractice extends BaseModel {
    public Practice practice;

    public static class Practice {
        public int examperId;
        /**
         * Carries practiceName where the exam version carries examperName, though the id field
         * keeps the examperId name.
         */
        public String practiceName;
        public List<Items> items;

        public static class Items {
            public int id;
            public String name;
            public List<TimuInfos> timuInfos;

            public static class TimuInfos {
                public String id;           // 试题信息id
                public String timuId;
                public String userAnswer;   // 用户已完成试题信息
                public String answer;
                public String isRight;
                public String mainKnowledgeId;
                public String difficultLevel;
                public String sort;
                /**
                 * The practice counterpart of studentExampaperAnswerId; this type has no score
                 * field.
                 */
                public String studentPracticeAnswerId;
            }
        }
    }
}

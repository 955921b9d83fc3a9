package com.brirora.ldz.shanghai.model;

import java.util.List;

/**
 * A list of question records used on both exam and practice paths. Each record carries both
 * answer-id fields, timing strings and a score. HttpBase.model holds one.
 */
public class TimuInfo extends BaseModel {
    public List<TimuInfos> timuInfos;

    public static class TimuInfos {
        public String id;
        public String upload; // 角标（0无解析视频，1有解析视频，0未收藏1收藏 3角标都有）
        public String timuId;
        public String answer;
        public String isRight;
        public String mainKnowledgeId;
        public String picture;
        public String sort;
        public String startTime;
        public String endTime;
        /**
         * Both answer ids sit side by side; which one is filled depends on the source.
         */
        public String studentExampaperAnswerId;
        public String studentPracticeAnswerId;
        /**
         * A primitive int, so it defaults to 0.
         */
        public int isShortAnswer;   // 0客观 1主观
        public String userAnswer;   // 用户已完成试题信息
        public Float score;

        public String difficultLevel;   // 点击空格填词用，获取空，空点难度
    }
}

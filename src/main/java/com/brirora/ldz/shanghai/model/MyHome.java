package com.brirora.ldz.shanghai.model;

/**
 * The home-screen reply: basic student info plus two boxed flags.
 */
public class MyHome extends BaseModel {
    public Student student;


    // 底部练习按钮和顶部消息按钮右上角红点
    public Boolean isPractice;
    public Boolean isMessage;

    public static class Student{
        /**
         * Mixes snake_case real_name with camelCase headPic, and the JSON keys must match each.
         */
        public String real_name;
        public String name;
        public String mobile;
        public String headPic;
    }
}

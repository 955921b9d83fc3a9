package com.brirora.ldz.shanghai.model;

import java.util.List;

/**
 * The personal-center reply: a student profile, the student's classes and two boxed flags. Student
 * ids mix String and int types.
 */
public class MyCenter extends BaseModel {
    public Student student;

    public List<ClassList> classList;

    public Boolean isPassword;

    public Boolean isNewHightModel;

    public static class Student {
        public String id;
        public String name;
        public String realName;
        /**
         * Sex is a boxed Boolean, so it has three states, including null.
         */
        public Boolean sex; // 性别
        public String mobile;
        public String headPic;
        /**
         * Primitive ints, unlike the string id, so these can never be null.
         */
        public int gradeId;

        public String gradeName;
        public int schoolId;
        public String schoolName;

        public int classesId;
        public String classesName;
        public String schoolDegreeIds; // 文理科
    }

    public static class ClassList {
        public String id;
        public String name;
        /**
         * ClassList keeps ids as strings under snake_case names, unlike Student's int ids.
         */
        public String grade_id;
        public String school_id;
        public String subject_id;
        public int type; // 判断是否选中
    }
}

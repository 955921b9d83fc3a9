package com.brirora.ldz.shanghai.model;

/**
 * Counts of practices and exam papers; as ints, they default to 0.
 */
public class MyPractice extends BaseModel {
    public int practiseCount;// 练习
    public int exampaperCount;//考卷
}

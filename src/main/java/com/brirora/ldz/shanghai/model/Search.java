package com.brirora.ldz.shanghai.model;

import java.util.List;

/**
 * A search reply: a search id plus matched questions, each with a subject id, a boxed collected
 * flag and a video code.
 */
public class Search extends BaseModel {
    public int searchId;
    public List<Timus> timus;
    public static class Timus{
        public String timuId;
        public int subjectId;
        public Boolean collected;
        public String aliyunVideoCode;
    }
}

package com.brirora.ldz.shanghai.model;

import java.util.List;

/**
 * A feedback option list; each entry has an id, a name and a nullable Boolean checked flag.
 */
public class FeedbackList extends BaseModel {
    public List<lists> list;

    public static class lists {
        public String id;
        public String name;
        public Boolean checked;
    }
}

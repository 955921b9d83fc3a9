package com.example.hello0;

public final class R {

    public static final class drawable {
        public static final int app_banner = 2130837617;
        public static final int app_icon = 2130837618;
    }

    public static final class string {
        public static final int app_name = 2131427425;
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131493171;
    }
}

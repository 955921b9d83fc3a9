package com.brirora.ldz.shanghai;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

package com.cynedex.starphotos;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

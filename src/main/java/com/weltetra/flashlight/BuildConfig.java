package com.weltetra.flashlight;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

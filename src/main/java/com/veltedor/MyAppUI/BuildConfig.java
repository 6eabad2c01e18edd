package com.veltedor.MyAppUI;

public final class BuildConfig {
    /**
     * The same as the manifest's versionCode.
     */
    public static final int VERSION_CODE = 115;
}

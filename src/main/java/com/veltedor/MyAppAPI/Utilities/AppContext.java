package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;

/**
 * The application's context and name, set when the app starts.
 */
public class AppContext {
    public static Context context;
    public static String appName;

    public static String getResourceString(int resourceId) {
        return context.getString(resourceId);
    }
}

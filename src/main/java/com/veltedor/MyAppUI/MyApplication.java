/*
 * On start, stores the application context and app name in AppContext before any screen uses them.
 */
package com.veltedor.MyAppUI;

import android.app.Application;

import com.veltedor.MyAppAPI.Utilities.AppContext;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.context = this;
        AppContext.appName = getString(R.string.app_name);
    }
}

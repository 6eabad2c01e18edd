package com.veltedor.MyAppUI.Login;

import android.app.Activity;
import android.app.AlertDialog;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.R;

/**
 * The hidden environment switch: the chosen API base URL is used for every later call.
 */
public class SelectApiEnvironment {

    public static void promptUser(Activity activity) {
        String[] urls = activity.getResources().getStringArray(R.array.api_environment_urls);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_api_environment)
                .setItems(R.array.api_environment_names, (dialog, which) -> LocalCacheManager.setApiBaseUrl(urls[which]))
                .show();
    }
}

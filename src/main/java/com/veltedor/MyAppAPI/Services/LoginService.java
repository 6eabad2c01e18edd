package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppUI.BuildConfig;

public class LoginService {

    /**
     * Sends the app's version code; the server says whether an update is required or recommended.
     */
    public static void checkVersion(ApiServiceCallback<CheckVersionModel> callback) {
        ApiClient.call("GET", "version?versionCode=" + BuildConfig.VERSION_CODE, null, CheckVersionModel.class, callback);
    }
}

/*
 * Static helpers: a network check and the API base URL lookup, which both read app-wide state,
 * plus small null-or-empty tests and a word capitalizer.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.R;

import java.util.Collection;

public class ApiUtilities {

    public static boolean isNetworkAvailable() {
        // AppContext.context must already be set, as MyApplication does when the app starts.
        ConnectivityManager manager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The API's base URL: the one the environment switch saved, else the api_base_url setting.
     */
    public static String getApiBaseUrl() {
        String saved = LocalCacheManager.getApiBaseUrl();
        // An empty saved URL counts as none, so the resource default is used.
        return isStringNullOrEmpty(saved) ? AppContext.getResourceString(R.string.api_base_url) : saved;
    }

    public static String capitalizeEachWord(String text) {
        StringBuilder result = new StringBuilder();
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            // Only the character right after whitespace is upper-cased and the rest stay as given,
            // so "hello wORLD" becomes "Hello WORLD"; an empty string gives an empty result.
            wordStart = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isStringNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

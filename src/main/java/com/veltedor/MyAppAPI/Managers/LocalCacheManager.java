/*
 * Keeps the login tokens, the remember-me flag, the last email, the welcome-screen flag and the
 * chosen API base URL in one private SharedPreferences file named "LocalCacheManager". The file is
 * looked up afresh on each call through AppContext.context. Setters use apply, so the stored value
 * changes at once while the disk write is queued. ApiClient reads the access token for each
 * request, and LoginManager writes the tokens at sign-in and clears them at log-out.
 */
package com.veltedor.MyAppAPI.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltedor.MyAppAPI.Utilities.AppContext;

/**
 * What the app keeps between starts, in SharedPreferences.
 */
public class LocalCacheManager {
    /**
     * These strings are the stored key names; renaming one loses the values saved by earlier runs.
     */
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String REMEMBER_ME = "rememberMe";
    private static final String EMAIL = "email";
    private static final String SHOW_WELCOME_SCREEN = "showWelcomeScreen";
    private static final String API_BASE_URL = "apiBaseUrl";

    private static SharedPreferences preferences() {
        // AppContext.context must be set before any method here runs. The file name must stay
        // fixed for saved values to be found again.
        return AppContext.context.getSharedPreferences("LocalCacheManager", Context.MODE_PRIVATE);
    }

    /**
     * "" when there is none.
     */
    public static String getRefreshToken() {
        return preferences().getString(REFRESH_TOKEN, "");
    }

    /**
     * "" when there is none.
     */
    public static String getAccessToken() {
        return preferences().getString(ACCESS_TOKEN, "");
    }

    public static void setTokens(String accessToken, String refreshToken) {
        // Both tokens go into one edit, so they are committed together.
        preferences().edit().putString(ACCESS_TOKEN, accessToken).putString(REFRESH_TOKEN, refreshToken).apply();
    }

    public static boolean getRememberMe() {
        // Stays false until a sign-in stores the member's choice.
        return preferences().getBoolean(REMEMBER_ME, false);
    }

    public static void setRememberMe(boolean rememberMe) {
        preferences().edit().putBoolean(REMEMBER_ME, rememberMe).apply();
    }

    public static String getEmail() {
        return preferences().getString(EMAIL, "");
    }

    public static void setEmail(String email) {
        preferences().edit().putString(EMAIL, email).apply();
    }

    /**
     * Whether the next sign-in shows the organization choice even for a single organization.
     */
    public static boolean getShowWelcomeScreen() {
        // Stays false until something sets it.
        return preferences().getBoolean(SHOW_WELCOME_SCREEN, false);
    }

    public static void setShowWelcomeScreen(boolean show) {
        preferences().edit().putBoolean(SHOW_WELCOME_SCREEN, show).apply();
    }

    public static void resetShowWelcomeScreen() {
        setShowWelcomeScreen(true);
    }

    /**
     * The base URL the environment switch saved, or null.
     */
    public static String getApiBaseUrl() {
        // Uses null rather than "" as the default, so callers can tell that no URL was ever saved.
        return preferences().getString(API_BASE_URL, null);
    }

    public static void setApiBaseUrl(String url) {
        preferences().edit().putString(API_BASE_URL, url).apply();
    }

    /**
     * Forgets the tokens and remember-me; the email and the environment stay.
     */
    public static void clearLogin() {
        // One edit removes all three keys together.
        preferences().edit().remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).remove(REMEMBER_ME).apply();
    }
}

/*
 * Routes a signed-in member onward: it fetches the member's organizations, then either opens the
 * welcome selection screen or loads the current organization and opens MainActivity. A pending
 * push intent rides along as an extra at each step so the main screen can show it. A server error
 * stops the flow with an alert.
 */
package com.veltedor.MyAppUI.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.MainTabBar.MainActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.List;

public class LoginUtilities {
    /**
     * The extra that carries a pending push notification on to the main screen.
     */
    public static final String PUSH_INTENT = "pushIntent";

    /**
     * With several organizations (or the welcome flag set) the member chooses one; else the
     * organization is loaded and the main screen opens. pushIntent, when not null, goes along.
     */
    public static void getOrganizationsAndNavigate(Member member, Context context, Activity activity, Intent pushIntent) {
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> organizations, ApiServiceErrorInfo error) {
                // The error is checked first; organizations is read only when the call succeeded.
                if (error != null) {
                    showError(activity, error);
                } else if (organizations.size() > 1 || LocalCacheManager.getShowWelcomeScreen()) {
                    Intent intent = new Intent(context, WelcomeSelectActivity.class);
                    // The list is sent as JSON under a key read from resources, so the receiving
                    // screen has to use the same string.
                    intent.putExtra(context.getString(R.string.intent_select_organization), new Gson().toJson(organizations));
                    intent.putExtra(PUSH_INTENT, pushIntent);
                    // The current activity is not finished, so Back from the selection screen
                    // returns to it.
                    activity.startActivity(intent);
                } else {
                    openMainScreen(activity, pushIntent);
                }
            }
        });
    }

    /**
     * Loads the signed-in organization (and its product), then opens the main screen in a new task.
     */
    public static void openMainScreen(Activity activity, Intent pushIntent) {
        // Only success matters here; the loaded organization itself is not used in this callback.
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                if (error != null) {
                    showError(activity, error);
                    return;
                }
                Intent intent = new Intent(activity, MainActivity.class);
                // Clearing the task removes the sign-in screens, so Back from the main screen does
                // not return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(PUSH_INTENT, pushIntent);
                activity.startActivity(intent);
            }
        }, null);
    }

    /**
     * error must not be null; its message is shown with a single OK button.
     */
    public static void showError(Activity activity, ApiServiceErrorInfo error) {
        new AlertDialog.Builder(activity)
                .setMessage(error.errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

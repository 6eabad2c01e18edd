/*
 * Robolectric tests of LoggedOutActivity, the start screen. They cover the launcher entry, the
 * theme and the one-time sign-up overlay, and the version check dialogs. They also cover waiting
 * for the network, auto-login routing, a refused session, the hidden environment switch and pushes
 * handed on to MainActivity. start builds the activity from a given intent, and offline cuts the
 * network and returns a runnable that restores it.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.MainTabBar.MainActivity;
import com.veltedor.MyAppUI.Notifications.PushNotificationService;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartScreenTest extends AppTest {

    private static LoggedOutActivity start(Intent intent) {
        // setup runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(LoggedOutActivity.class, intent).setup().get();
    }

    @Test
    public void launcherStartsTheThemedStartScreenWithTheSignUpOverlayOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher entry must be the start screen.
        assertEquals(LoggedOutActivity.class.getName(), launch.getComponent().getClassName());

        LoggedOutActivity activity = start(launch);
        // The start screen uses a theme without an action bar.
        assertNull(activity.getSupportActionBar());
        assertNotNull(((ImageView) activity.findViewById(R.id.logoImageView)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewLoginBackground)).getDrawable());
        // The background colour comes from the server's theme answer, so the test waits until it
        // is applied.
        waitFor(() -> ((ColorDrawable) activity.findViewById(R.id.frameLayoutLoginBackground).getBackground()).getColor() == Color.parseColor("#336699"));

        overlay(activity).performClick();
        // The overlay goes away when tapped and does not come back, even on a newly built start
        // screen.
        assertNull(overlay(activity));
        assertNull(overlay(start(launch)));
    }

    @Test
    public void requiredUpdateOffersOnlyUpdateWhichHidesSignInAndSignUp() {
        // The server reports isUpdateRequired for any version code under requiredBelow, so 200
        // makes the app's version count as too old.
        server.state.version.requiredBelow = 200;
        LoggedOutActivity activity = start(new Intent());
        waitForMessage(server.state.version.requiredMessage);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button, for going on without updating, is hidden, so updating is the only
        // choice.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayoutSignUpBackground).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.signInWithEmailButton).getVisibility());
    }

    @Test
    public void recommendedUpdateNotNowGoesOnToAutoLoginOfTheOnlyOrganization() {
        signIn("pat@example.com", "secret1");
        // A recommended update keeps the negative button; Pat has a stored session and one
        // organization, so declining leads straight to MainActivity.
        server.state.version.recommendedBelow = 200;
        LoggedOutActivity activity = start(new Intent());
        waitForMessage(server.state.version.recommendedMessage);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    /** Starts the screen offline; the runnable brings the network back and lets the 2 s poll see it. */
    private static Runnable offline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept so the runnable can restore it; null makes the app see no
        // connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return () -> {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        };
    }

    @Test
    public void withoutNetworkTheStartWaitsAndGoesOnWhenItIsBack() {
        Runnable networkBack = offline();
        LoggedOutActivity activity = start(new Intent());
        // While offline, a dialog stays open and the start goes no further.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        networkBack.run();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ((ColorDrawable) activity.findViewById(R.id.frameLayoutLoginBackground).getBackground()).getColor() == Color.parseColor("#336699"));
    }

    @Test
    public void aStartScreenClosedOfflineStopsWaitingForTheNetwork() {
        // The returned runnable is dropped, so the network stays off; after destroy and 2 s of
        // idling, a zero next task time means the poll left nothing scheduled on the main looper.
        offline();
        Robolectric.buildActivity(LoggedOutActivity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void autoLoginWithSeveralOrganizationsOpensTheChoice() {
        signIn("sam@example.com", "secret2");
        // Sam has several organizations, so auto-login opens the choice screen, whose extra lists
        // them, Riverside School among them.
        Intent next = waitForStart(start(new Intent()));
        assertEquals(WelcomeSelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(RuntimeEnvironment.getApplication().getString(R.string.intent_select_organization)).contains("Riverside School"));
    }

    @Test
    public void refusedRefreshTokenShowsTheExpiredDialog() {
        // The server holds no usable record for the refresh token expired-token, so the token call
        // is refused with 401 and the app shows its expired dialog.
        LocalCacheManager.setTokens("", "expired-token");
        LocalCacheManager.setRememberMe(true);
        start(new Intent());
        waitForMessage("auto-login validation has expired");
    }

    @Test
    public void fiveQuickTapsOnTheLogoSwitchTheApiEnvironment() {
        LoggedOutActivity activity = start(new Intent());
        // Five taps in quick succession open the environment list; item 1 is the local server on
        // port 8081.
        for (int i = 0; i < 5; i++) activity.findViewById(R.id.logoImageView).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("http://localhost:8081/", ApiUtilities.getApiBaseUrl());
    }

    @Test
    public void aPushWhileTheStartScreenShowsIsShownByTheMainScreen() {
        signIn("pat@example.com", "secret1");
        Runnable networkBack = offline();
        LoggedOutActivity activity = start(new Intent());
        // The push arrives while offline, before any main screen exists; once the network is back,
        // the start screen passes it on in the PUSH_INTENT extra, and MainActivity shows it as a
        // dialog.
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("id@fcm.googleapis.com").addData("title", "Pickup").addData("text", "Bus leaves at 3").build());
        networkBack.run();
        Intent main = waitForStart(activity);
        assertNotNull(main.getParcelableExtra(LoginUtilities.PUSH_INTENT));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals("Bus leaves at 3", dialogMessage());
    }

    @Test
    public void aLaunchFromAPushClickHandsTheNotificationOn() {
        signIn("pat@example.com", "secret1");
        Intent launch = new Intent("push_notification_click_action").putExtra("title", "Pickup").putExtra("text", "Gate B");
        // The manifest routes the push click action to the start screen, which carries the title
        // and text extras on inside PUSH_INTENT.
        assertEquals(LoggedOutActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        Intent main = waitForStart(start(launch));
        assertEquals("Gate B", ((Intent) main.getParcelableExtra(LoginUtilities.PUSH_INTENT)).getStringExtra("text"));
    }
}

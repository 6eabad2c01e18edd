/*
 * Start screen shown while no user is logged in. onCreate loads the background and logo, then
 * getThemeAndCheckVersion waits for a network, fetches and applies the tenant theme, and asks the
 * server about the app version. Depending on the answer it shows an update dialog, hides the
 * sign-in controls, or moves on to checkLoginStatus, which logs in automatically with a stored
 * refresh token. A push-notification intent, from the launch intent or from a local broadcast
 * received while resumed, is kept in pushIntent and passed on after a successful auto-login. The
 * buttons open the email login and sign-up screens, and five quick taps open an environment
 * selector.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Services.LoginService;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class LoggedOutActivity extends AppCompatActivity {

    //views
    private FrameLayout backgroundFrameLayout;
    private FrameLayout frameLayoutSignUpBackground;
    private ImageView backgroundImageView;
    private ImageView logoImageView;

    private Button signUpButton;
    private Button signInWithEmailButton;

    /**
     * Latest push payload, set from the launch intent in onCreate or by pushReceiver, and handed
     * to LoginUtilities only on auto-login.
     */
    private Intent pushIntent;

    // hidden environment switch: click counter
    private int clickCount = 0;
    /**
     * Time of the first tap in the current burst; 0 means no burst has started yet.
     */
    private long startMillis = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Orientation and theme are set before super.onCreate so that the first layout already
        // uses them.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setTheme(R.style.MyAppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_out);

        // frame layouts
        backgroundFrameLayout = findViewById(R.id.frameLayoutLoginBackground);
        frameLayoutSignUpBackground = findViewById(R.id.frameLayoutSignUpBackground);
        // images
        backgroundImageView = findViewById(R.id.imageViewLoginBackground);
        logoImageView = findViewById(R.id.logoImageView);

        signUpButton = findViewById(R.id.signUpButton);
        signInWithEmailButton = findViewById(R.id.signInWithEmailButton);

        // background images
        Drawable backgroundImage = ResourceHelper.getDrawable("main_background_image");
        backgroundImageView.setImageDrawable(backgroundImage);
        Drawable logoImage = ResourceHelper.getDrawable("org_logo_white");
        logoImageView.setImageDrawable(logoImage);

        // get and apply the correct theme
        getThemeAndCheckVersion();

        // Only the push click action is kept; any other action leaves pushIntent unchanged.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("push_notification_click_action")) {
                pushIntent = getIntent();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        showHelpOverlay();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //try to update Google API
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        // The receiver is registered on resume and unregistered on pause, so a push broadcast sent
        // while the screen is in the background does not reach it.
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(this.pushReceiver, new IntentFilter("PushNotificationReceived"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pushReceiver);
    }

    //region "Theme"
    private void applyTheme() {
        // Reads the shared ThemeManager.currentTheme, so on the offline path the overlay gets
        // whatever theme ThemeManager held before any fetch.
        ApplicationTheme theme = ThemeManager.currentTheme;

        backgroundFrameLayout.setBackgroundColor(theme.overlayColor);
    }

    private void getThemeAndCheckVersion() {
        // Offline the theme cannot be fetched, so the current theme is applied and the method
        // calls itself again once a poll sees the network.
        if (!ApiUtilities.isNetworkAvailable()) {
            applyTheme();

            // prompt user to wait for internet connection, since the app cannot finish
            // startup without it. Hide prompt when internet becomes available:
            final ProgressDialog progressDialog = ProgressDialog.show(LoggedOutActivity.this, "Please Wait", "Awaiting Internet connection...", true);
            final Handler timerHandler = new Handler();
            // Polls every 2000 ms: each run either reschedules itself or, once the network is
            // back, dismisses the dialog and reruns this method, which then takes the online path.
            timerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A closed screen stops polling.
                    if (isDestroyed()) return;
                    if (ApiUtilities.isNetworkAvailable()) {
                        progressDialog.dismiss();
                        getThemeAndCheckVersion();
                    } else {
                        timerHandler.postDelayed(this, 2000);
                    }
                }
            }, 2000);

            return;
        }

        // The version check starts only inside the theme callback, whatever that fetch returned,
        // so the theme is applied before any version dialog appears.
        OrganizationService.getTenantTheme(new ApiServiceCallback<OrganizationTheme>() {
            @Override
            public void result(OrganizationTheme data, ApiServiceErrorInfo error) {
                //apply theme
                ThemeManager.setCurrentThemeFromDictionary(data == null ? null : data.colors);
                // A failed theme fetch has already passed null colors to ThemeManager by this
                // point.
                applyTheme();

                LoginService.checkVersion(new ApiServiceCallback<CheckVersionModel>() {
                    @Override
                    public void result(CheckVersionModel data, ApiServiceErrorInfo error) {

                        // Without version data there is no dialog and no auto-login; the user can
                        // still use the buttons.
                        if (data == null) {
                            return;
                        }

                        // Update is always offered, and Not now is added only when the update is
                        // recommended. The dialog cannot be cancelled, so the user must pick one
                        // of its buttons.
                        if (data.isUpdateRequired || data.isUpdateRecommended) {

                            // Get Update button layout
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoggedOutActivity.this);
                            builder
                                    .setTitle(AppContext.appName)
                                    .setMessage(data.message)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.update, (dialog,which) -> {
                                        // Handler for update button
                                        Handler handler = new Handler();
                                        // The store opens after a 2000 ms delay; the market:
                                        // scheme is tried first, and if no activity handles it the
                                        // https store page opens instead.
                                        handler.postDelayed(() -> {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppContext.context.getPackageName()));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException anfe) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppContext.context.getPackageName()));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                startActivity(intent);
                                            }
                                        }, 2000);

                                        // For a required update the sign-up area and the email
                                        // sign-in button are hidden instead of continuing to
                                        // auto-login.
                                        if (data.isUpdateRequired) {
                                            frameLayoutSignUpBackground.setVisibility(View.GONE);
                                            signInWithEmailButton.setVisibility(View.GONE);
                                        } else {
                                            checkLoginStatus();
                                        }
                                    });

                            if (data.isUpdateRecommended) {
                                builder.setNegativeButton(R.string.not_now, (dialog, which) -> {
                                    checkLoginStatus();
                                });
                            }

                            builder.show();

                        } else {
                            checkLoginStatus();
                        }
                    }
                });
            }
        });
    }

    //endregion

    //region "Login"

    private void checkLoginStatus() {
        // Auto-login needs both a non-empty stored refresh token and remember-me; otherwise
        // nothing happens here and the user signs in with the buttons.
        if (!LocalCacheManager.getRefreshToken().isEmpty() && LocalCacheManager.getRememberMe()) {
            //hit server now to validate and get return the full logged in status

            //prompt to show
            final ProgressDialog progressDialog = ProgressDialog.show(LoggedOutActivity.this, "Please Wait", "Attempting to auto-login...", true);

            // The progress dialog is dismissed first in the callback, whether the refresh
            // succeeded or failed.
            LoginManager.loginWithRefreshToken(0, new ApiServiceCallback<Member>() {
                @Override
                public void result(Member data, ApiServiceErrorInfo error) {
                    progressDialog.dismiss();

                    if (data == null) {
                        // show error dialog if token refresh fails:
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoggedOutActivity.this);
                        builder.setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setMessage("Oops! It\u2019s been too long - the auto-login validation has expired. Please login again using your email and password.")
                                .show();
                    } else {
                        // On success the member and any held pushIntent go to LoginUtilities, with
                        // this activity passed for both of its activity arguments.
                        LoginUtilities.getOrganizationsAndNavigate(data, LoggedOutActivity.this, LoggedOutActivity.this, pushIntent);
                    }
                }
            });
        }
    }
    //endregion

    //region "Activity Results"
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    //region Click Handlers
    public void onClickLoginWithEmail(View v) {
        Intent intent = new Intent(this, LoginActivity.class);

        this.startActivity(intent);
    }

    public void onClickSignUp(View v) {
        Intent intent = new Intent(this, SignUpActivity.class);
        this.startActivity(intent);
    }

    /**
     * Taps are counted in bursts measured from the first tap: for taps at 0, 500, 1000, 1500 and
     * 2000 ms, the fifth reaches a count of 5 and opens the selector. A tap more than 3000 ms
     * after the burst start begins a new burst at 1. The count is not reset after prompting, so
     * each further tap in the same window prompts again.
     */
    public void onClickView(View v) {
        long t = System.currentTimeMillis();
        long start = this.startMillis;

        if (start == 0) {
            this.startMillis = t;
            this.clickCount = 1;
        } else if ((t - start) <= 3000) { // allow 5 clicks within 3 seconds!
            if (++clickCount >= 5) {
                // Switch which environment we use:
                SelectApiEnvironment.promptUser(this);
            }
        } else {
            this.startMillis = t;
            this.clickCount = 1;
        }
    }
    //endregion

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the most recent broadcast is kept; it overwrites any earlier one, including an
            // intent kept from the launch.
            pushIntent = intent;
        }
    };


    private void showHelpOverlay() {
        // The overlay is tied to a singleUse id, so it is shown only the first time for that id
        // even though onStart runs on every return to this screen.
        new MaterialShowcaseView.Builder(this)
                .setTarget(signUpButton)
                .setDismissOnTouch(true)
                .setContentText(AppContext.getResourceString(R.string.sign_up_help_overlay))
                .singleUse("LoggedOutActivity.SignUpButton2")
                .show();
    }

}

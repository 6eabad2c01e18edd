package com.veltedor.MyAppUI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.MainTabBar.MainActivity;
import com.veltedor.MyAppUI.More.MoreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubApiServer;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Runs each test against a fresh stub API server on 127.0.0.1, with the app's base-URL setting
 * pointed at it and nothing signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubApiServer server;
    protected String baseUrl;

    @Before
    public void startStubServer() throws IOException {
        server = new StubApiServer(StubApiServer.DATA_FILE);
        baseUrl = "http://127.0.0.1:" + server.start("127.0.0.1", 0) + "/";
        LocalCacheManager.setApiBaseUrl(baseUrl);
        LoginManager.logOut();
        ThemeManager.currentTheme = new ApplicationTheme();
    }

    @After
    public void stopStubServer() {
        server.stop();
    }

    /** Idles the main looper, where the API's callbacks arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A callback that keeps what it gets. */
    protected static class Result<T> extends ApiServiceCallback<T> {
        public T value;
        public ApiServiceErrorInfo error;
        public boolean onMainThread;
        private boolean done;

        @Override
        public void result(T value, ApiServiceErrorInfo error) {
            this.value = value;
            this.error = error;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        public Result<T> await() {
            waitFor(() -> done);
            return this;
        }
    }

    /** Signs in (remember me on) and loads the organization, as sign-in does. */
    protected static Member signIn(String email, String password) {
        Result<Member> member = new Result<>();
        LoginManager.login(email, password, true, member);
        member.await();
        OrganizationManager.getOrganization(false, new Result<Organization>(), null);
        waitFor(() -> OrganizationManager.product != null);
        return member.value;
    }

    protected static MainActivity openMainScreen(String email, String password) {
        signIn(email, password);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the view and runs what the click posted. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the dialog shown last to show that message (not a progress or earlier one). */
    protected static void waitForMessage(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().contains(message));
    }

    /** Waits for the activity to start another and gives that intent. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The last fragment of that class on the main screen. */
    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        T found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    /** Shows the More tab, waits for the row with that text and clicks it. */
    protected static void openMoreRow(MainActivity main, String text) {
        click(main.findViewById(R.id.moreTabButton));
        ListView list = fragment(main, MoreFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> rowWithText(list, text) >= 0);
        shadowOf(list).performItemClick(rowWithText(list, text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the list's row that shows the text, or -1. */
    protected static int rowWithText(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(text)) return i;
        }
        return -1;
    }

    /** All the text a view shows. */
    protected static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            text.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
        return text.toString();
    }

    /** The help overlay on the activity, or null. */
    protected static MaterialShowcaseView overlay(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) return (MaterialShowcaseView) decor.getChildAt(i);
        }
        return null;
    }
}

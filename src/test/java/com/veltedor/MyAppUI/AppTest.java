package com.veltedor.MyAppUI;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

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

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        private boolean done;

        @Override
        public void result(T value, ApiServiceErrorInfo error) {
            this.value = value;
            this.error = error;
            done = true;
        }

        public Result<T> await() {
            waitFor(() -> done);
            return this;
        }
    }

    /** Signs in (remember me on), loads the organization and opens the main screen. */
    protected MainActivity openMainScreen(String email, String password) {
        Result<Member> member = new Result<>();
        LoginManager.login(email, password, true, member);
        member.await();
        OrganizationManager.getOrganization(false, new Result<Organization>(), null);
        waitFor(() -> OrganizationManager.product != null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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

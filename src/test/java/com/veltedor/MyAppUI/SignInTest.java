/*
 * Robolectric tests of email sign-in, sign-up, choosing among several organizations, and leaving
 * the profile with back. Each test builds the screen, types into its fields and taps submit. It
 * then waits for a toast, a message or the next activity's intent, and some tests read
 * server.state to see what the server stored.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.Login.SignUpActivity;
import com.veltedor.MyAppUI.MainTabBar.MainActivity;
import com.veltedor.MyAppUI.Profile.ProfileFragment;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    /**
     * Sets the text without key events; the id must name an EditText or the cast fails.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void emailSignInRefusesEmptyFieldsAndWrongPasswordsThenSignsInAndIsRemembered() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.emailEditText, "pat@example.com");
        // With the password empty, the toast is checked at once with no wait, so this check
        // happens before any server call.
        click(activity.findViewById(R.id.submitButton));
        assertEquals("Please fill in every field.", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.passwordEditText, "wrong");
        click(activity.findViewById(R.id.submitButton));
        // This text is the server's 401 errorMessage for a wrong password, which the app shows
        // once the answer comes.
        waitForMessage("Wrong email or password.");

        type(activity, R.id.passwordEditText, "secret1");
        ((CheckBox) activity.findViewById(R.id.rememberMeCheckBox)).setChecked(true);
        click(activity.findViewById(R.id.submitButton));
        // Remember me plus a successful sign-in leaves the flag set and a non-empty refresh token
        // in the local cache.
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertTrue(LocalCacheManager.getRememberMe());
        assertFalse(LocalCacheManager.getRefreshToken().isEmpty());
    }

    @Test
    public void signUpRefusesATakenEmailThenCreatesTheMemberAndSignsIn() {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(activity, R.id.firstNameEditText, "Kim");
        type(activity, R.id.lastNameEditText, "Lee");
        type(activity, R.id.emailEditText, "PAT@example.com");
        type(activity, R.id.passwordEditText, "pw");
        click(activity.findViewById(R.id.submitButton));
        waitForMessage("That email is already taken.");

        type(activity, R.id.emailEditText, "kim@example.com");
        click(activity.findViewById(R.id.submitButton));
        assertEquals(MainActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertTrue(server.state.members.stream().anyMatch(m -> m.email.equals("kim@example.com") && m.password.equals("pw")));
    }

    @Test
    public void choosingAnOrganizationSignsInToIt() {
        // Sam belongs to several organizations, so the navigation below starts
        // WelcomeSelectActivity, and its intent is reused to build that screen.
        Member sam = signIn("sam@example.com", "secret2");
        Activity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginUtilities.getOrganizationsAndNavigate(sam, from, from, null);
        Intent choice = waitForStart(from);
        WelcomeSelectActivity welcome = Robolectric.buildActivity(WelcomeSelectActivity.class, choice).setup().get();
        ListView list = welcome.findViewById(R.id.listView);
        shadowOf(list).performItemClick(rowWithText(list, "Camp Pinewood"));
        assertEquals(MainActivity.class.getName(), waitForStart(welcome).getComponent().getClassName());

        // Reads the current organization through the app's manager and blocks on the result, to
        // check that the chosen row became the session's organization.
        Result<com.veltedor.MyAppAPI.Models.Organization> organization = new Result<>();
        OrganizationManager.getOrganization(false, organization, null);
        assertEquals("Camp Pinewood", organization.await().value.name);
    }

    @Test
    public void backGoesToTheShownTabFirstWhichSavesTheProfile() {
        MainActivity main = openMainScreen("sam@example.com", "secret2");
        assertTrue(main.getSupportActionBar() != null);
        openMoreRow(main, "My Profile");
        ProfileFragment profile = fragment(main, ProfileFragment.class);
        // The profile fields load from the server, so the edit waits for the loaded name;
        // otherwise the load could overwrite the edit.
        waitFor(() -> ((EditText) profile.getView().findViewById(R.id.firstNameEditText)).getText().toString().equals("Sam"));
        ((EditText) profile.getView().findViewById(R.id.firstNameEditText)).setText("Samuel");
        // Back first leaves the profile tab, which saves it; the server member at index 1 is Sam.
        main.onBackPressed();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Samuel", server.state.members.get(1).firstName);
    }
}

/*
 * Tests the More tab against the stub server. It checks the rows listed for each signed-in member,
 * what each row and button opens, and what the server saves or logs. It also covers log-out,
 * account removal, account switching, and how help overlays are shown, dismissed, reset or
 * disabled. The helpers open the tab, read row labels, and return the list of the screen opened
 * over the menu once it has loaded.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppUI.Extensions.ListScreenFragment;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.MainTabBar.MainActivity;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.Settings.CategoryTypesFragment;
import com.veltedor.MyAppUI.Settings.SettingsFragment;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreTabTest extends AppTest {

    /** Shows the More tab and gives its view. */
    private static View moreView(MainActivity main) {
        // Clicking the tab first makes sure the More fragment is showing before it is looked up.
        click(main.findViewById(R.id.moreTabButton));
        return fragment(main, MoreFragment.class).getView();
    }

    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        // Reads only each row's R.id.textView, unlike text(), which joins every text in the row.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView)).getText().toString());
        return texts;
    }

    /** The list of the screen opened last over the menu, once it shows the text. */
    private static ListView screenList(MainActivity main, String text) {
        // fragment gives the last ListScreenFragment, which is the screen opened most recently.
        ListView list = fragment(main, ListScreenFragment.class).getView().findViewById(R.id.listView);
        waitFor(() -> rowWithText(list, text) >= 0);
        return list;
    }

    @Test
    public void menuFollowsTheOrganizationItsProductAndItsLinks() {
        ListView list = moreView(openMainScreen("pat@example.com", "secret1")).findViewById(R.id.listView);
        // "Call the office" is the last row in the expected menu, so waiting for it means the
        // whole menu has arrived.
        waitFor(() -> rowWithText(list, "Call the office") >= 0);
        assertEquals(Arrays.asList("Camp Info", "Communication Settings", "My Camp Settings", "Sponsors & Partners", "My Campers",
                "My Folders", "Check Out Campers", "Locations", "Camp Store", "Call the office"), rowTexts(list));
        // The version text sits in the list's parent view, not in a row.
        assertEquals("2.3.115 (115)", text(((View) list.getParent()).findViewById(R.id.versionInfoTextView)));


        // A second sign-in, as sam, must give a four-row menu that includes My Profile.
        ListView schoolList = moreView(openMainScreen("sam@example.com", "secret2")).findViewById(R.id.listView);
        waitFor(() -> rowWithText(schoolList, "My Profile") >= 0);
        assertEquals(Arrays.asList("Camp Info", "My Profile", "Communication Settings", "My Camp Settings"), rowTexts(schoolList));
    }

    @Test
    public void aFailedOrganizationLoadHidesTheMenuButFailedLinksDoNot() {
        // With the links removed, only the links call fails; the menu must still be shown.
        server.state.organizations.get(0).links = null;
        MainActivity menu = openMainScreen("pat@example.com", "secret1");
        View more = moreView(menu);
        waitFor(() -> overlay(menu) != null); // shown once the links call is answered
        assertEquals(View.VISIBLE, more.findViewById(R.id.listView).getVisibility());

        // The test signs in again and stops the server, so the new main screen's organization load
        // fails and the list must become GONE.
        signIn("pat@example.com", "secret1");
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // moreView clicks the tab on each check, so the condition is re-read with the tab showing.
        waitFor(() -> moreView(main).findViewById(R.id.listView).getVisibility() == View.GONE);
    }

    @Test
    public void infoRowsOpenTheirScreensOverTheMenuAndAreLogged() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        // Each pair holds a row to open and a text its screen shows once loaded.
        String[][] rowsAndShown = {{"Camp Info", "Camp Pinewood"}, {"Locations", "2 Lake Road"}, {"My Campers", "Jamie Parker"}, {"Sponsors & Partners", "Acme Outfitters"}};
        for (String[] rowAndShown : rowsAndShown) {
            openMoreRow(main, rowAndShown[0]);
            screenList(main, rowAndShown[1]);
            // The sponsors screen is left open so its first row can be tapped below.
            if (rowAndShown[0].startsWith("Sponsors")) break;
            main.onBackPressed();
        }
        ListView sponsors = screenList(main, "Acme Outfitters");
        shadowOf(sponsors).performItemClick(0);
        // The tapped sponsor's url is opened outside the app.
        assertEquals("https://acme.example", shadowOf(main).getNextStartedActivity().getDataString());
        // Four rows were opened, so four statistics records must arrive; their values are compared
        // in the order the rows were opened.
        waitFor(() -> server.state.statistics.size() == 4);
        assertEquals("[1, 5, 6, 4]", server.state.statistics.stream().map(e -> e.get("value").getAsInt()).toList().toString());
    }

    @Test
    public void communicationSettingsAreSavedWithoutTheCategoryPart() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        openMoreRow(main, "Communication Settings");
        SettingsFragment settings = fragment(main, SettingsFragment.class);
        ListView list = screenList(main, "Push notifications");
        // Opened from this row, the settings screen keeps the category part hidden.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.categoriesContainer).getVisibility());
        assertTrue(list.isItemChecked(0));
        // After row 1 is checked and saved, the server's member must hold true for Push
        // notifications.
        list.setItemChecked(1, true);
        click(settings.getView().findViewById(R.id.saveButton));
        // A "Saved" toast is the sign that the save succeeded.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, server.state.members.get(0).communicationSettings.get("Push notifications"));
    }

    @Test
    public void categorySettingsShowAndSaveTheMembersChoice() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        openMoreRow(main, "My Camp Settings");
        ListView list = screenList(main, "Sports");
        // Row 0 starts checked and row 1 unchecked. Checking row 1 and saving must leave the
        // member with two category type ids.
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(1));
        list.setItemChecked(1, true);
        click(fragment(main, CategoryTypesFragment.class).getView().findViewById(R.id.saveButton));
        waitFor(() -> server.state.members.get(0).categoryTypeIds.size() == 2);
    }

    @Test
    public void linkRowsOpenInAppOrOutsideWithTheEmailFilledInAndAreLogged() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        openMoreRow(main, "Camp Store");
        // The store link opens inside the app in a WebFragment, with the member's email put into
        // its url.
        assertEquals("https://store.example/?user=pat@example.com", fragment(main, WebFragment.class).urlString);
        openMoreRow(main, "Call the office");
        // The phone link is started outside the app as a tel: url.
        assertEquals("tel:5550100", shadowOf(main).getNextStartedActivity().getDataString());
        waitFor(() -> server.state.statistics.size() == 2);
        // The first statistics record must carry the key-value pair LinkId and 1.
        assertEquals("[\"LinkId\",\"1\"]", server.state.statistics.get(0).get("keyValues").toString());
    }

    @Test
    public void pageButtonsOpenTheBundledPagesAndFeedbackOpensTheMailChooser() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        // buttons and pages are paired by index.
        int[] buttons = {R.id.faqButton, R.id.privacyPolicyButton, R.id.termsOfServiceButton};
        String[] pages = {"FAQ.html", "PrivacyPolicy.html", "TermsOfService.html"};
        for (int i = 0; i < 3; i++) {
            click(moreView(main).findViewById(buttons[i]));
            assertEquals("file:///android_asset/" + pages[i], fragment(main, WebFragment.class).urlString);
        }
        click(moreView(main).findViewById(R.id.sendFeedbackButton));
        // Feedback starts a chooser; the wrapped mail intent in EXTRA_INTENT carries the subject.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("MyApp Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void switchAccountOffersTheMembersOrganizationsWithCachesCleared() {
        MainActivity main = openMainScreen("sam@example.com", "secret2");
        View button = moreView(main).findViewById(R.id.switchAccountButton);
        // The switch button is not visible at first, so the test waits for it before clicking.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        click(button);
        Intent choice = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeSelectActivity.class.getName(), choice.getComponent().getClassName());
        assertTrue(choice.getStringExtra(main.getString(R.string.intent_select_organization)).contains("Riverside School"));
        // Switching must leave no current member.
        assertNull(MembersManager.getCurrentMember());
    }

    @Test
    public void logOutForgetsTheSignInAndTheNextSignInShowsTheChoiceAgain() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        click(moreView(main).findViewById(R.id.logoutButton));
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(LoggedOutActivity.class.getName(), start.getComponent().getClassName());
        // The logged-out screen must start with FLAG_ACTIVITY_CLEAR_TASK, and the refresh token
        // and remember-me must be cleared.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(LocalCacheManager.getRefreshToken().isEmpty());
        assertFalse(LocalCacheManager.getRememberMe());

        Activity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new sign-in through getOrganizationsAndNavigate must lead to the organization choice
        // again.
        LoginUtilities.getOrganizationsAndNavigate(signIn("pat@example.com", "secret1"), from, from, null);
        assertEquals(WelcomeSelectActivity.class.getName(), waitForStart(from).getComponent().getClassName());
    }

    @Test
    public void aServerErrorOnRemoveAccountShowsItsMessageAndKeepsTheMemberSignedIn() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        // Stopping the server before confirming makes the delete fail, so the refresh token must
        // remain.
        server.stop();
        click(moreView(main).findViewById(R.id.removeAccountButton));
        // Confirms the removal with the dialog's positive button.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> dialogMessage().contains("could not be reached"));
        assertFalse(LocalCacheManager.getRefreshToken().isEmpty());
    }

    @Test
    public void removeAccountConfirmedDeletesTheMemberAndLogsOut() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        click(moreView(main).findViewById(R.id.removeAccountButton));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LoggedOutActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        // The member must be gone from the server's state, and the refresh token must be cleared.
        assertTrue(server.state.members.stream().noneMatch(m -> m.email.equals("pat@example.com")));
        assertTrue(LocalCacheManager.getRefreshToken().isEmpty());
    }

    @Test
    public void theSettingsOverlayShowsOnceUntilTheHelpOverlaysAreReset() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        // whatever the main screen loads at its start (once: the menu, in a hidden tab) is done before More opens
        MoreFragment loading = fragment(main, MoreFragment.class);
        // loading is null when no MoreFragment exists yet, and then this wait ends at once.
        waitFor(() -> loading == null || rowWithText(loading.getView().findViewById(R.id.listView), "Call the office") >= 0);
        click(main.findViewById(R.id.moreTabButton));
        waitFor(() -> overlay(main) != null);
        // Tapping the overlay must remove it and mark the "MoreFragment" showcase sequence as
        // fired.
        click(overlay(main));
        assertNull(overlay(main));
        assertTrue(new MaterialShowcaseSequence(main, "MoreFragment").hasFired());

        // Resetting must show the confirmation message and clear the fired state.
        click(moreView(main).findViewById(R.id.resetHelpOverlaysButton));
        assertEquals(main.getString(R.string.help_overlays_reset), dialogMessage());
        assertFalse(new MaterialShowcaseSequence(main, "MoreFragment").hasFired());
    }

    @Test
    public void disabledHelpOverlaysHideTheResetAreaAndShowNone() {
        // The feature is set on the server before sign-in, so the organization loaded at sign-in
        // carries it.
        server.state.organizations.get(0).features.addProperty("DisableHelpOverlays", "true");
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        waitFor(() -> rowWithText(moreView(main).findViewById(R.id.listView), "Call the office") >= 0);
        // An extra idle runs any posted work before the test checks that no overlay appeared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, moreView(main).findViewById(R.id.helpOverlayArea).getVisibility());
        assertNull(overlay(main));
    }
}

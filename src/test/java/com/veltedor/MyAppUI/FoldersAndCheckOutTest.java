/*
 * Drives the folders screen and the check-out screens on a signed-in main screen against the stub
 * server. It checks the rows shown, back navigation, the viewer url and what the server records.
 * Helpers wait for a list to load, tick a child's box, and rebuild a fragment's view so tests can
 * check which state outlives the view.
 */
package com.veltedor.MyAppUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.veltedor.MyAppUI.CheckInCheckOut.CheckOutFragment;
import com.veltedor.MyAppUI.CheckInCheckOut.ScheduleCheckOutFragment;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Folders.FoldersFragment;
import com.veltedor.MyAppUI.MainTabBar.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FoldersAndCheckOutTest extends AppTest {

    /**
     * Waits until a row containing the text appears, so assertions never run on an adapter whose
     * load is still pending.
     */
    private static ListView loadedList(View view, String text) {
        ListView list = view.findViewById(R.id.listView);
        waitFor(() -> rowWithText(list, text) >= 0);
        return list;
    }

    /** Selects the child in the row at position, as a tap on its box does. */
    private static void select(ListView list, int position) {
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox)).setChecked(true);
    }

    /** Takes the fragment's view down and builds it again, as the back stack does. */
    private static void recreateView(MainActivity main, Fragment fragment) {
        // Detach and then attach, each committed at once, destroy and rebuild the view while
        // keeping the fragment instance and its fields.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    @Test
    public void foldersShowSubfoldersThenPdfsOpeningLevelsOnTopAndPdfsInTheViewer() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        openMoreRow(main, "My Folders");
        FoldersFragment root = fragment(main, FoldersFragment.class);
        ListView rootList = loadedList(root.getView(), "Parent_Handbook");
        // Subfolders come before PDFs, so "Forms" is row 0 and the handbook PDF is row 1; the taps
        // below rely on that order.
        assertEquals(0, rowWithText(rootList, "Forms"));

        // Tapping the subfolder opens a deeper FoldersFragment; idling runs the posted
        // transaction.
        shadowOf(rootList).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        loadedList(fragment(main, FoldersFragment.class).getView(), "Medical_Form");
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the last FoldersFragment is the root instance again. This shows the deeper
        // level was pushed on top of the root rather than replacing it.
        assertEquals(root, fragment(main, FoldersFragment.class));

        shadowOf(rootList).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The PDF's url on the stub server, built from AppTest's baseUrl, is wrapped in the
        // document viewer url.
        String viewer = "http://drive.google.com/viewer?url=" + baseUrl + "files/Parent_Handbook.pdf";
        assertEquals(viewer, fragment(main, WebFragment.class).urlString);
        // urlString must survive the WebFragment's view being rebuilt.
        recreateView(main, fragment(main, WebFragment.class));
        assertEquals(viewer, fragment(main, WebFragment.class).urlString);
    }

    @Test
    public void aFolderTheServerCantGiveShowsAnEmptyList() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        FoldersFragment missing = new FoldersFragment();
        // A folder id that the stub server cannot give.
        missing.folderId = 99;
        main.getSupportFragmentManager().beginTransaction().add(R.id.tabContainer, missing).commitNow();
        ListView list = missing.getView().findViewById(R.id.listView);
        // Becoming visible is the sign that loading ended, since an empty result never yields a
        // row to wait for.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void checkOutAnnouncesExactlyTheSelectedChildren() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        openMoreRow(main, "Check Out Campers");
        View view = fragment(main, CheckOutFragment.class).getView();
        ListView list = loadedList(view, "Jamie Parker");
        assertEquals("4321", text(view.findViewById(R.id.pinCode)));
        assertTrue(text(view.findViewById(R.id.introTextView)).contains("Campers"));
        View button = view.findViewById(R.id.readyForCheckOutButton);
        // With no child selected the button starts disabled; one selection enables it.
        assertFalse(button.isEnabled());

        // Selecting only row 1 must send exactly one check-out, for the child whose id is 2, typed
        // CheckOutAnnounced.
        select(list, 1);
        assertTrue(button.isEnabled());
        click(button);
        waitForMessage(main.getString(R.string.check_out_announced));
        assertEquals(1, server.state.checkOuts.size());
        assertEquals(2, server.state.checkOuts.get(0).get("childId").getAsInt());
        assertEquals("CheckOutAnnounced", server.state.checkOuts.get(0).get("activityType").getAsString());
        // After a successful announcement the button is disabled again.
        assertFalse(button.isEnabled());

        // The test reselects the child, then stops the server so this click fails. The button must
        // come back enabled so the check-out can be retried.
        select(list, 1);
        server.stop();
        click(button);
        waitForMessage("could not be reached");
        assertTrue(button.isEnabled());
    }

    @Test
    public void theCalendarItemSchedulesTheSelectedChildrenAtTheChosenTimeAndRestoresTheBar() {
        MainActivity main = openMainScreen("pat@example.com", "secret1");
        openMoreRow(main, "Check Out Campers");
        CheckOutFragment checkOut = fragment(main, CheckOutFragment.class);
        // The options menu is built by hand on a PopupMenu's menu. The calendar item is then
        // selected on the fragment, as a tap in the toolbar would do.
        Menu menu = new PopupMenu(main, checkOut.getView()).getMenu();
        checkOut.onCreateOptionsMenu(menu, main.getMenuInflater());
        checkOut.onOptionsItemSelected(menu.findItem(R.id.calendar));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.schedule_check_out), main.getSupportActionBar().getTitle());

        ScheduleCheckOutFragment schedule = fragment(main, ScheduleCheckOutFragment.class);
        View view = schedule.getView();
        // The time starts at 2:00PM. Setting 9:30 in the picker and pressing its positive button
        // must update the button text to 9:30AM.
        assertEquals("2:00PM", text(view.findViewById(R.id.timeButton)));
        click(view.findViewById(R.id.timeButton));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        click(picker.getButton(Dialog.BUTTON_POSITIVE));
        assertEquals("9:30AM", text(view.findViewById(R.id.timeButton)));

        select(loadedList(view, "Alex Parker"), 0);
        click(view.findViewById(R.id.scheduleCheckOutButton));
        // The record must carry the chosen time, so scheduledOn contains T09:30:00.
        waitFor(() -> server.state.checkOuts.size() == 1);
        JsonObject recorded = server.state.checkOuts.get(0);
        assertEquals("CheckOutScheduled", recorded.get("activityType").getAsString());
        assertTrue(recorded.get("scheduledOn").getAsString().contains("T09:30:00"));
        waitFor(() -> dialogMessage().equals(main.getString(R.string.check_out_scheduled)));
        // After the success dialog, the view is rebuilt so the failure path runs on a fresh view
        // of the same fragment.
        recreateView(main, schedule);
        View again = schedule.getView();
        select(loadedList(again, "Alex Parker"), 0);
        server.stop();
        click(again.findViewById(R.id.scheduleCheckOutButton));
        waitForMessage("could not be reached");
        // A failed schedule leaves the button enabled.
        assertTrue(again.findViewById(R.id.scheduleCheckOutButton).isEnabled());

        // Going back from scheduling must restore the check-out title and a visible action bar.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.check_out), main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportActionBar().isShowing());
    }
}

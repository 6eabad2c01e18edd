/*
 * Lets a member choose a date and time and schedule check-out for the selected children. A shared
 * Calendar, dateTime, starts at 14:00 today and is changed by the date and time pickers;
 * updateButtons writes it into both button labels. The schedule button sends the selected child
 * ids with that moment to CheckOutManager.scheduleCheckOut, and a success clears every selection.
 * Children load the same way as on the check-out screen, with the adapter doubling as a loaded
 * flag. The action bar's prior title and visibility are recorded on entry and put back in
 * onDestroyView, since this screen is placed on top of another.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.CheckOutManager;
import com.veltedor.MyAppAPI.Managers.ChildrenManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckOutActivity;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * dateTime is the single source for the scheduled moment: the pickers write to it, updateButtons
 * formats it and the schedule request reads it.
 */
public class ScheduleCheckOutFragment extends Fragment {

    //region Fields
    private Calendar dateTime = Calendar.getInstance();
    //endregion

    //region List Item Changes
    public final CheckOutListItem.CheckOutListItemChangedCallback checkOutListItemChangedCallback = new CheckOutListItem.CheckOutListItemChangedCallback() {
        @Override
        public void onChange(Child child) {
            // A selection change in a row may flip whether scheduling is allowed.
            updateButtons();
        }
    };
    //endregion

    //region Controls
    private TextView introTextView;
    private ListView listView;
    private CheckOutAdapter adapter;
    private Button scheduleCheckOutButton;
    private Button dateButton;
    private Button timeButton;
    //endregion

    //region Data Variables
    private List<Child> children;
    //endregion

    //region State Variables
    private CharSequence oldBarTitle;
    private boolean oldBarShowing;
    //endregion

    //region Event Handlers
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_check_out, container, false);

        introTextView = view.findViewById(R.id.introTextView);
        // Only the "Camps" type gives "Campers"; a null or other type name gives "Children".
        String childLabel = Objects.equals(OrganizationManager.product.organizationTypeName, "Camps") ? "Campers" : "Children";
        introTextView.setText(String.format(getString(R.string.check_out_intro_text), childLabel, childLabel));

        listView = view.findViewById(R.id.listView);

        scheduleCheckOutButton = view.findViewById(R.id.scheduleCheckOutButton);
        scheduleCheckOutButton.setOnClickListener((v) -> {
            // Selected children are reduced to their ids; for example, ids 2 and 9 selected out of
            // three children give [2, 9].
            List selectedChildIds = CollectionUtilities.transform(CollectionUtilities.where(children, x -> x.isSelected ), (y) -> y.id);
            // Disabled at once to block duplicate requests. After the callback clears all
            // selections, it stays disabled until a child is picked again; a failure keeps them.
            scheduleCheckOutButton.setEnabled(false);
            // getTime() captures the moment held when the button is tapped; later picker changes
            // do not affect this request.
            CheckOutManager.scheduleCheckOut(selectedChildIds, dateTime.getTime(), new ApiServiceCollectionCallback<CheckOutActivity>() {
                @Override
                public void result(List<CheckOutActivity> collection, ApiServiceErrorInfo error) {
                    // The message is the server's error text on failure, or the scheduled
                    // confirmation on success.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(error != null ? error.errorMessage : getString(R.string.check_out_scheduled))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    if (error != null) {
                        updateButtons();
                        return;
                    }

                    for (Child child : children) {
                        child.isSelected = false;
                    }
                    adapter.updateData(children);
                    updateButtons();
                }
            });
        });

        dateButton = view.findViewById(R.id.dateButton);
        timeButton = view.findViewById(R.id.timeButton);
        dateButton.setOnClickListener((v) -> {
            // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
            // directly; choosing March gives 2. The dialog opens on the date already held, and
            // Calendar.DATE is the same field as DAY_OF_MONTH.
            DatePickerDialog dlg = new DatePickerDialog(getContext(), (DatePicker view1, int year, int month, int dayOfMonth) -> {
                dateTime.set(Calendar.YEAR, year);
                dateTime.set(Calendar.MONTH, month);
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Refreshes the labels so both buttons show the new date.
                updateButtons();
            }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DATE));
            dlg.show();
        });
        timeButton.setOnClickListener((v) -> {
            TimePickerDialog dlg = new TimePickerDialog(getContext(), (TimePicker view1, int hourOfDay, int minute) -> {
                dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateTime.set(Calendar.MINUTE, minute);
                updateButtons();
            }, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), false);
            dlg.show();
        });

        // The default is 14:00:00 on today's date; milliseconds keep their value from
        // Calendar.getInstance.
        dateTime.set(Calendar.HOUR_OF_DAY, 14);
        dateTime.set(Calendar.MINUTE, 0);
        dateTime.set(Calendar.SECOND, 0);
        // Called only after all three buttons are found, because it writes to each of them.
        updateButtons();

        AppCompatActivity mainActivity = (AppCompatActivity)getActivity();
        ActionBar actionBar = mainActivity.getSupportActionBar();
        // Saved before changing so that onDestroyView can hand the bar back to the screen beneath
        // as it was.
        this.oldBarTitle = actionBar.getTitle();
        this.oldBarShowing = actionBar.isShowing();
        actionBar.setTitle(R.string.schedule_check_out);
        actionBar.show();

        // This screen adds no menu items.
        setHasOptionsMenu(false);
        applyTheme();
        loadData();

        return view;
    }

    @Override
    public void onDestroyView() {
        AppCompatActivity mainActivity = (AppCompatActivity)getActivity();
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setTitle(this.oldBarTitle);
        // The title is always restored, but the bar is hidden only if it was hidden on entry.
        if (!oldBarShowing) {
            actionBar.hide();
        }
        // A new view gets a new adapter from loadData.
        adapter = null;

        super.onDestroyView();
    }
    //endregion

    //region Implementation Methods
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        scheduleCheckOutButton.setBackgroundColor(theme.accentColor);
    }

    private void loadData() {

        // Retrieve all of the children.
        ChildrenManager.getChildren(new ApiServiceCollectionCallback<Child>() {
            @Override
            public void result(List<Child> collection, ApiServiceErrorInfo error) {

                // Validate.
                if (error != null || collection == null || adapter != null)
                    return;

                // Wire up.
                children = collection;
                // The adapter gets this fragment's callback, so row toggles reach updateButtons.
                adapter = new CheckOutAdapter(getContext(), 0, checkOutListItemChangedCallback);
                listView.setAdapter(adapter);
                adapter.updateData(collection);
                updateButtons();
            }
        });
    }

    private void updateButtons() {
        // The date button shows date and time together; for 14:00 the time part reads "2:00PM",
        // using the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mma");
        String currentDateandTime = sdf.format(dateTime.getTime());
        dateButton.setText(currentDateandTime);

        // The time button shows only the time, for example "2:00PM".
        sdf = new SimpleDateFormat("h:mma");
        currentDateandTime = sdf.format(dateTime.getTime());
        timeButton.setText(currentDateandTime);

        // Scheduling is allowed only while at least one child is selected, and the disabled button
        // is shown at half opacity.
        boolean isChildSelected = CollectionUtilities.any(children,(x) -> x.isSelected);
        scheduleCheckOutButton.setEnabled(isChildSelected);
        scheduleCheckOutButton.setAlpha(isChildSelected ? 1f : .5f);
    }
    //endregion
}

/*
 * Lets a member mark children for check-out and announce that they are ready, while showing the
 * member's check-in/check-out pin. onCreateView wires the controls and starts loadData. loadData
 * fetches the member for the pin and the children for the list. The children list is shared by the
 * adapter, the button handler and updateButtons, which enables the button only while some child is
 * selected. A successful announcement clears all selections. The options menu opens
 * ScheduleCheckOutFragment on top of this view.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.CheckOutManager;
import com.veltedor.MyAppAPI.Managers.ChildrenManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckOutActivity;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;
import java.util.Objects;

public class CheckOutFragment extends Fragment {

    //region List Item Changes
    public final CheckOutListItem.CheckOutListItemChangedCallback checkOutListItemChangedCallback = new CheckOutListItem.CheckOutListItemChangedCallback() {
        @Override
        public void onChange(Child child) {
            // A row's selection change can flip whether any child is selected, so the button state
            // is recomputed.
            updateButtons();
        }
    };
    //endregion

    //region Controls
    private TextView introTextView;
    private TextView pinCode;
    private ListView listView;
    private CheckOutAdapter adapter;
    private Button readyForCheckOutButton;
    //endregion

    //region Data Variables
    private List<Child> children;
    //endregion

    //region Event Handlers
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_out, container, false);

        introTextView = view.findViewById(R.id.introTextView);
        pinCode = view.findViewById(R.id.pinCode);

        // The label becomes "Campers" only for the "Camps" type; Objects.equals makes a null type
        // name fall back to "Children". The same label fills both placeholders of the intro text.
        String childLabel = Objects.equals(OrganizationManager.product.organizationTypeName, "Camps") ? "Campers" : "Children";
        introTextView.setText(String.format(getString(R.string.check_out_intro_text), childLabel, childLabel));

        listView = view.findViewById(R.id.listView);

        readyForCheckOutButton = view.findViewById(R.id.readyForCheckOutButton);
        readyForCheckOutButton.setOnClickListener((v) -> {
            // Keeps only selected children and maps them to ids; for example, children with ids 3,
            // 5 and 7 where only 3 and 7 are selected give [3, 7].
            List selectedChildIds = CollectionUtilities.transform(CollectionUtilities.where(children, x -> x.isSelected ), (y) -> y.id);
            // Disabled while the request is in flight so repeated taps do not send duplicate
            // announcements.
            readyForCheckOutButton.setEnabled(false);
            CheckOutManager.readyForCheckOut(selectedChildIds, CheckOutActivity.CheckInCheckOutActivityType.CheckOutAnnounced, new ApiServiceCollectionCallback<CheckOutActivity>() {
                @Override
                public void result(List<CheckOutActivity> collection, ApiServiceErrorInfo error) {
                    // The dialog shows the server's error message on failure, or the success text
                    // otherwise.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(error != null ? error.errorMessage : getString(R.string.check_out_announced))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                    // A failure keeps the selections, so the button is enabled again for a retry.
                    if (error != null) {
                        updateButtons();
                        return;
                    }

                    // Clearing every flag and refreshing the adapter makes the rows show
                    // unchecked, and the following updateButtons disables the button.
                    for (Child child : children) {
                        child.isSelected = false;
                    }
                    adapter.updateData(children);
                    updateButtons();
                }
            });
        });

        // The host must be an AppCompatActivity with a support action bar; the bar is shown here
        // and hidden again in onDestroyView.
        AppCompatActivity mainActivity = (AppCompatActivity)getActivity();
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setTitle(R.string.check_out);
        actionBar.show();

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        applyTheme();
        // Runs last because its callbacks write to pinCode and listView, which must already be
        // found.
        loadData();

        return view;
    }

    @Override
    public void onDestroyView() {
        AppCompatActivity mainActivity = (AppCompatActivity)getActivity();
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.hide();
        // A new view gets a new adapter from loadData.
        adapter = null;

        super.onDestroyView();
    }
    //endregion

    //region Menu Handlers
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the calendar menu remains.
        menu.clear();
        inflater.inflate(R.menu.calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When someone clicks the scheduler, we open a new fragment where they can select
        // the date and time of when that check out should occur.
        ScheduleCheckOutFragment frag = new ScheduleCheckOutFragment();
        // The scheduler is added, not swapped in, over this fragment's container, and it goes on
        // the back stack so Back removes it with the reverse slide animations.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(((ViewGroup) getView().getParent()).getId(), frag, "scheduleCheckOut")
                .addToBackStack(frag.toString())
                .commit();

        super.onOptionsItemSelected(item);
        // Returning true marks the item as handled.
        return true;
    }
    //endregion

    //region Implementation Methods
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        pinCode.setTextColor(theme.accentColor);
        readyForCheckOutButton.setBackgroundColor(theme.accentColor);
    }

    private void loadData() {

        // Retrieve the current member so we can show them their check in / check out pin.
        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member object, ApiServiceErrorInfo error) {

                // Validate.
                if (object == null)
                    return;

                // Only a missing member stops the update; the error value is not checked here.
                pinCode.setText(Integer.toString(object.checkInCheckOutPinCode));
            }
        }, null);

        // Retrieve all of the children.
        ChildrenManager.getChildren(new ApiServiceCollectionCallback<Child>() {
            @Override
            public void result(List<Child> collection, ApiServiceErrorInfo error) {

                // Validate.
                if (error != null || collection == null || adapter != null)
                    return;

                // Wire up.
                children = collection;
                adapter = new CheckOutAdapter(getContext(), 0, checkOutListItemChangedCallback);
                listView.setAdapter(adapter);
                adapter.updateData(collection);
                updateButtons();
            }
        });
    }

    private void updateButtons() {
        // Recomputed from the shared children list after each load, selection change or request
        // result.
        boolean isChildSelected = CollectionUtilities.any(children,(x) -> x.isSelected);
        readyForCheckOutButton.setEnabled(isChildSelected);
        // Half opacity makes the disabled state visible.
        readyForCheckOutButton.setAlpha(isChildSelected ? 1f : .5f);
    }
    //endregion
}

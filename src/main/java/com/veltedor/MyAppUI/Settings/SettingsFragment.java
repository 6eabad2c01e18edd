/*
 * Fetches the signed-in member and lists the keys of its communicationSettings map as choices,
 * each checked by its value. Save sends a new Member carrying the name, email and phone, plus the
 * checked state of each listed key. When showCategories is true, load also reveals the categories
 * container and adds a CategoryTypesFragment into it as a child. callback hears about each save
 * that showSaveResult reports as successful.
 */
package com.veltedor.MyAppUI.Settings;

import android.view.View;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppUI.Extensions.ListScreenFragment;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's communication settings, saved to the server; below them, unless showCategories is
 * false, the category settings.
 */
public class SettingsFragment extends ListScreenFragment {

    public interface SettingsFragmentCallback {
        void settingsSaved();
    }

    /**
     * Optional: when it is left null, a successful save notifies no one.
     */
    public SettingsFragmentCallback callback;
    /**
     * Must be set before load runs, since load reads it there once.
     */
    public boolean showCategories = true;

    @Override
    protected void load() {
        // The same object is passed as both of getMember's callback arguments. Each answer given
        // through either one redraws the list and rewires Save with that member.
        ApiServiceCallback<Member> show = new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                if (member == null) return;
                // The names come from keySet and the checked states from values() of the same map,
                // so position i pairs a key with its value. save uses this names list to map rows
                // back to keys.
                List<String> names = new ArrayList<>(member.communicationSettings.keySet());
                showChoices(names, new ArrayList<>(member.communicationSettings.values()));
                saveButton.setOnClickListener(v -> save(member, names));
            }
        };
        MembersManager.getMember(show, show);

        if (showCategories) {
            view.findViewById(R.id.categoriesContainer).setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().add(R.id.categoriesContainer, new CategoryTypesFragment()).commit();
        }
    }

    private void save(Member member, List<String> names) {
        // Only the name, email, phone and settings are copied. Any other field stays as a new
        // Member holds it.
        Member changes = new Member();
        changes.firstName = member.firstName;
        changes.lastName = member.lastName;
        changes.email = member.email;
        changes.phone = member.phone;
        for (int i = 0; i < names.size(); i++) changes.communicationSettings.put(names.get(i), listView.isItemChecked(i));
        MembersManager.saveMember(changes, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member saved, ApiServiceErrorInfo error) {
                // settingsSaved runs only when showSaveResult returns true for this error and a
                // callback was set.
                if (showSaveResult(error) && callback != null) callback.settingsSaved();
            }
        });
    }
}

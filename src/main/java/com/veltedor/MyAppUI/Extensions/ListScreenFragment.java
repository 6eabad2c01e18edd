package com.veltedor.MyAppUI.Extensions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A screen that shows what it loads from the server in the shared fragment_list layout: rows of a
 * title and a detail, or choices with a Save button.
 */
public abstract class ListScreenFragment extends Fragment {
    protected View view;
    protected ListView listView;
    protected Button saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_list, container, false);
        listView = view.findViewById(R.id.listView);
        saveButton = view.findViewById(R.id.saveButton);
        load();
        return view;
    }

    protected abstract void load();

    /**
     * Each row is {title, detail}.
     */
    protected void showRows(List<String[]> rows) {
        List<Map<String, String>> data = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, String> item = new HashMap<>();
            item.put("title", row[0]);
            item.put("detail", row[1]);
            data.add(item);
        }
        listView.setAdapter(new SimpleAdapter(getContext(), data, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * Shows the rows made from the current organization, once it is loaded.
     */
    protected void showOrganizationRows(Function<Organization, List<String[]>> rows) {
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                if (organization != null) showRows(rows.apply(organization));
            }
        }, null);
    }

    /**
     * Shows the choices, checked as given, and the Save button.
     */
    protected void showChoices(List<String> names, List<Boolean> checked) {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < checked.size(); i++) listView.setItemChecked(i, checked.get(i));
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * After a save: "Saved", or why the server refused.
     */
    protected boolean showSaveResult(ApiServiceErrorInfo error) {
        Toast.makeText(getContext(), error == null ? getString(R.string.saved) : error.errorMessage, Toast.LENGTH_SHORT).show();
        return error == null;
    }
}

/*
 * Reads a JSON list of organizations from the launching intent and lists their names. A tap signs
 * in to that organization with the refresh token. On success it turns the welcome screen off and
 * opens the main screen, passing along the push intent this activity was started with. On failure
 * it shows the error and stays on the list.
 */
package com.veltedor.MyAppUI.Welcome;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * Lists the member's organizations (JSON in the intent_select_organization extra); a tap signs in
 * to that organization and opens the main screen.
 */
public class WelcomeSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        // The extra's key is a string resource, so the sender must use the same resource. The
        // TypeToken keeps the element type, so Gson builds Organization objects rather than maps.
        List<Organization> organizations = new Gson().fromJson(getIntent().getStringExtra(getString(R.string.intent_select_organization)),
                new TypeToken<List<Organization>>() { }.getType());
        // Null when no push intent was passed; it is forwarded to the main screen as it is.
        Intent pushIntent = getIntent().getParcelableExtra(LoginUtilities.PUSH_INTENT);

        ListView listView = findViewById(R.id.listView);
        // Rows follow the list's order, so a tapped position indexes organizations directly.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, CollectionUtilities.transform(organizations, o -> o.name)));
        listView.setOnItemClickListener((parent, view, position, id) ->
                LoginManager.loginWithRefreshToken(organizations.get(position).id, new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member member, ApiServiceErrorInfo error) {
                        // A null member means sign-in failed: the error is shown and the welcome
                        // flag is left unchanged.
                        if (member == null) {
                            LoginUtilities.showError(WelcomeSelectActivity.this, error);
                            return;
                        }
                        // The welcome screen is turned off before the main screen opens, and only
                        // after a successful sign-in.
                        LocalCacheManager.setShowWelcomeScreen(false);
                        LoginUtilities.openMainScreen(WelcomeSelectActivity.this, pushIntent);
                    }
                }));
    }
}

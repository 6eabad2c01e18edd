/*
 * Hosts the two tabs in one container and swaps them by hiding and showing fragments, so each tab
 * keeps its state; Back goes to the shown tab first. A push notification passed on from sign-in is
 * shown once as an alert.
 */
package com.veltedor.MyAppUI.MainTabBar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.R;

/**
 * The signed-in start: the Photos and More tabs. The action bar shows only over the screens that
 * ask for it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created once per activity: index 0 is Photos, which is shown first, and index 1 is More.
     */
    private final TabBarFragment[] tabs = {new PhotosFragment(), new MoreFragment()};
    private TabBarFragment shownTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        // A tab is added when first shown, so it loads while visible (its list lays out rows).
        getSupportFragmentManager().beginTransaction().add(R.id.tabContainer, tabs[0]).commit();
        // Must be the tab that was just added, since showTab hides it next.
        shownTab = tabs[0];
        findViewById(R.id.photosTabButton).setOnClickListener(v -> showTab(tabs[0]));
        findViewById(R.id.moreTabButton).setOnClickListener(v -> showTab(tabs[1]));

        // Set by LoginUtilities; its title and text extras come from the push message.
        Intent pushIntent = getIntent().getParcelableExtra(LoginUtilities.PUSH_INTENT);
        if (pushIntent != null) {
            new AlertDialog.Builder(this)
                    .setTitle(pushIntent.getStringExtra("title"))
                    .setMessage(pushIntent.getStringExtra("text"))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void showTab(TabBarFragment tab) {
        // A tab that was added before is just shown again, and on its first visit it is added;
        // commitNow applies the change at once, before shownTab moves.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(shownTab);
        (tab.isAdded() ? transaction.show(tab) : transaction.add(R.id.tabContainer, tab)).commitNow();
        shownTab = tab;
    }

    @Override
    public void onBackPressed() {
        // When the tab returns false, the normal Back behavior runs.
        if (!shownTab.onBackPressed()) super.onBackPressed();
    }
}

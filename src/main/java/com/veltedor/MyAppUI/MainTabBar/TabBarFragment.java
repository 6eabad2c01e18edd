package com.veltedor.MyAppUI.MainTabBar;

import androidx.fragment.app.Fragment;

/**
 * A tab of the main screen.
 */
public class TabBarFragment extends Fragment {

    /**
     * Back is offered to the shown tab first; true when the tab handled it.
     */
    public boolean onBackPressed() {
        return false;
    }
}

/*
 * Lists the member's children by full name, one row each, in the shared list screen.
 */
package com.veltedor.MyAppUI.Children;

import com.veltedor.MyAppAPI.Managers.ChildrenManager;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.Extensions.ListScreenFragment;

/**
 * The member's children.
 */
public class ChildrenFragment extends ListScreenFragment {

    @Override
    protected void load() {
        ChildrenManager.getChildren((children, error) -> {
            // A failed load leaves the list empty.
            if (children == null) return;
            // The detail is null, so each row shows only the name.
            showRows(CollectionUtilities.transform(children, c -> new String[]{c.firstName + " " + c.lastName, null}));
        });
    }
}

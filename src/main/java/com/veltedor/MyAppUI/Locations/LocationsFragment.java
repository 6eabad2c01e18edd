/*
 * Lists the organization's locations as name-and-address rows once the organization loads.
 */
package com.veltedor.MyAppUI.Locations;

import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.Extensions.ListScreenFragment;

/**
 * The organization's locations: name and address of each.
 */
public class LocationsFragment extends ListScreenFragment {

    @Override
    protected void load() {
        // organization.locations must not be null, since transform iterates over it.
        showOrganizationRows(organization -> CollectionUtilities.transform(organization.locations, l -> new String[]{l.name, l.address}));
    }
}

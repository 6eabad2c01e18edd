package com.veltedor.MyAppUI.Locations;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.Extensions.ListScreenFragment;

/**
 * The organization's locations: name and address of each.
 */
public class LocationsFragment extends ListScreenFragment {

    @Override
    protected void load() {
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                if (organization == null) return;
                showRows(CollectionUtilities.transform(organization.locations, l -> new String[]{l.name, l.address}));
            }
        }, null);
    }
}

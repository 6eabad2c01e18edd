/*
 * Shows the current organization as five rows: its name over its description, then the labeled
 * address, phone, email and website.
 */
package com.veltedor.MyAppUI.More;

import com.veltedor.MyAppUI.Extensions.ListScreenFragment;
import com.veltedor.MyAppUI.R;

import java.util.Arrays;

/**
 * The organization's name and details.
 */
public class OrgInfoFragment extends ListScreenFragment {

    @Override
    protected void load() {
        // The labels come from string resources; the values are the organization's fields as
        // received.
        showOrganizationRows(organization -> Arrays.asList(
                new String[]{organization.name, organization.description},
                new String[]{getString(R.string.address), organization.address},
                new String[]{getString(R.string.phone), organization.phone},
                new String[]{getString(R.string.email), organization.email},
                new String[]{getString(R.string.website), organization.website}));
    }
}

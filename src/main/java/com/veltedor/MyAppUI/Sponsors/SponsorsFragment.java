/*
 * Fetches the organization's sponsors and flattens every category's sponsors into one list, in
 * category order. Each sponsor is shown as a row of its name and its category name, and a tap
 * opens the sponsor's url. sponsors and rows are filled in the same loop, so a row's position is
 * also its sponsor's index.
 */
package com.veltedor.MyAppUI.Sponsors;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.Extensions.ListScreenFragment;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The sponsors with their categories; a tap opens the sponsor's link.
 */
public class SponsorsFragment extends ListScreenFragment {

    @Override
    protected void load() {
        OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                // On a null organization no rows are shown and no tap listener is set.
                if (organization == null) return;
                List<Organization.Sponsor> sponsors = new ArrayList<>();
                List<String[]> rows = new ArrayList<>();
                for (Organization.SponsorCategory category : organization.sponsorCategories) {
                    for (Organization.Sponsor sponsor : category.sponsors) {
                        sponsors.add(sponsor);
                        rows.add(new String[]{sponsor.name, category.name});
                    }
                }
                showRows(rows);
                // Example: category A with two sponsors, then B with one, puts A's sponsors at
                // positions 0 and 1 and B's at 2.
                listView.setOnItemClickListener((parent, view, position, id) -> LauncherUtilities.openUrl(getActivity(), sponsors.get(position).url));
            }
        });
    }
}

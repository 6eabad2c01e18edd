package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.ApiClient;

/**
 * The signed-in member's organizations, and the current one (the one the session is for) with its
 * product, cached.
 */
public class OrganizationManager {
    public static Product product;
    private static Organization organization;

    public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
        ApiClient.callForList("GET", "organizations", null, Organization.class, callback);
    }

    /**
     * cached gets the cached organization, or with none the fetched one; with refresh, the fetched
     * one also goes to fresh, when given.
     */
    public static void getOrganization(boolean refresh, ApiServiceCallback<Organization> cached, ApiServiceCallback<Organization> fresh) {
        ApiClient.getCachedThenFresh(organization, refresh, "organization", Organization.class, OrganizationManager::setOrganization, cached, fresh);
    }

    public static void setOrganization(Organization org) {
        organization = org;
        product = org == null ? null : org.product;
    }

    /**
     * Fetches the sponsors into the cached organization, then delivers it.
     */
    public static void getOrganizationSponsors(ApiServiceCallback<Organization> callback) {
        ApiClient.callForList("GET", "organization/sponsors", null, Organization.SponsorCategory.class, (categories, error) -> {
            if (categories != null && organization != null) organization.sponsorCategories = categories;
            callback.result(error == null ? organization : null, error);
        });
    }

    public static void clearCache() {
        setOrganization(null);
    }

    /**
     * True for links the in-app web view should not open: anything but http(s).
     */
    public static boolean isUrlOutOfApp(String url) {
        return !url.startsWith("http://") && !url.startsWith("https://");
    }
}

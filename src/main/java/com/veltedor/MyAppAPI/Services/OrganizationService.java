/*
 * Fetches the organization's theme and its list of links through ApiClient, one GET request each,
 * and hands the parsed result to the caller's callback.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;

public class OrganizationService {

    /**
     * Requests "theme" with no body and parses the reply into one OrganizationTheme.
     */
    public static void getTenantTheme(ApiServiceCallback<OrganizationTheme> callback) {
        ApiClient.call("GET", "theme", null, OrganizationTheme.class, callback);
    }

    /**
     * The current organization's external links.
     */
    public static void getLinks(ApiServiceCollectionCallback<Link> callback) {
        ApiClient.callForList("GET", "links", null, Link.class, callback);
    }
}

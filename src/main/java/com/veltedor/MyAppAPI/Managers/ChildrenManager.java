/*
 * Fetches the member's children from the "children" endpoint on every request; nothing is cached
 * here.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Services.ApiClient;

public class ChildrenManager {

    /**
     * The member's children in the current organization.
     */
    public static void getChildren(ApiServiceCollectionCallback<Child> callback) {
        ApiClient.callForList("GET", "children", null, Child.class, callback);
    }
}

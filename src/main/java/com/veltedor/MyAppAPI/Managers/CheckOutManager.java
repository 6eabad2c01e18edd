/*
 * Posts check-out activities for a list of children to the "checkouts" endpoint. Both public
 * methods go through record, which differs only in the activity type and whether a scheduled time
 * is passed. The answer is parsed as a list of CheckOutActivity.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.CheckOutActivity;
import com.veltedor.MyAppAPI.Models.CheckOutActivity.CheckInCheckOutActivityType;
import com.veltedor.MyAppAPI.Services.ApiClient;

import java.util.Date;
import java.util.List;

public class CheckOutManager {

    /**
     * Records the activity (e.g. an announced check-out) now for each child.
     */
    public static void readyForCheckOut(List<Integer> childIds, CheckInCheckOutActivityType activityType, ApiServiceCollectionCallback<CheckOutActivity> callback) {
        // An immediate activity passes no scheduled time.
        record(childIds, activityType, null, callback);
    }

    public static void scheduleCheckOut(List<Integer> childIds, Date scheduledOn, ApiServiceCollectionCallback<CheckOutActivity> callback) {
        record(childIds, CheckInCheckOutActivityType.CheckOutScheduled, scheduledOn, callback);
    }

    private static void record(List<Integer> childIds, CheckInCheckOutActivityType activityType, Date scheduledOn, ApiServiceCollectionCallback<CheckOutActivity> callback) {
        // Gson writes the enum as its constant name, for example "CheckOutScheduled".
        ApiClient.callForList("POST", "checkouts", ApiClient.body("childIds", childIds, "activityType", activityType, "scheduledOn", scheduledOn), CheckOutActivity.class, callback);
    }
}

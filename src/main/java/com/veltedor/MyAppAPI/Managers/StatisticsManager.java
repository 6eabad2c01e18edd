/*
 * Sends usage events to the "statistics" endpoint as an action type, an integer value and
 * alternating key-value strings. The default ApiServiceCallback receives the answer and ignores
 * it, so failures reach no one.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Services.ApiClient;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;

/**
 * Posts usage events to the server; nothing waits for the answer.
 */
public class StatisticsManager {

    public enum ActionType {
        MoreInfoSelected
    }

    public enum MoreInfoType {
        OrgInfo(1), Profile(2), Settings(3), Sponsor(4), Location(5), Children(6), Folder(7), CheckOut(8), Link(9);

        private final int value;

        MoreInfoType(int value) {
            this.value = value;
        }

        /**
         * The fixed number for each kind, for example 4 for Sponsor; reordering the constants does
         * not change it.
         */
        public int getValue() {
            return value;
        }
    }

    public static void logEvent(ActionType actionType, int value) {
        // With no key-values the body carries an empty array rather than null.
        logEvent(actionType, value, new String[0]);
    }

    /**
     * keyValues: alternating keys and values that describe the event, e.g. {"LinkId", "3"}.
     */
    public static void logEvent(ActionType actionType, int value, String[] keyValues) {
        ApiClient.call("POST", "statistics", ApiClient.body("actionType", actionType, "value", value, "keyValues", keyValues), GenericJsonSerializableObject.class, new ApiServiceCallback<>());
    }
}

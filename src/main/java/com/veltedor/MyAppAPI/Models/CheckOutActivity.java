/*
 * One check-out activity for a child, as the server returns it. CheckOutManager passes a
 * scheduledOn time only for the scheduled type.
 */
package com.veltedor.MyAppAPI.Models;

import java.util.Date;

public class CheckOutActivity {
    public enum CheckInCheckOutActivityType {
        CheckOutAnnounced,
        CheckOutScheduled
    }

    public int id;
    public int childId;
    public CheckInCheckOutActivityType activityType;
    public Date scheduledOn;
    public Date createdOn;
}

/*
 * Relays each push message inside the app through LocalBroadcastManager, so only receivers in this
 * process get it.
 */
package com.veltedor.MyAppUI.Notifications;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Hands each push message to the app as the local "PushNotificationReceived" broadcast, with its
 * title and text.
 */
public class PushNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        Intent intent = new Intent("PushNotificationReceived");
        // A notification payload supplies the title and body; without one, the "title" and "text"
        // data entries are used, and either may be null.
        intent.putExtra("title", notification != null ? notification.getTitle() : message.getData().get("title"));
        intent.putExtra("text", notification != null ? notification.getBody() : message.getData().get("text"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}

/*
 * Wraps a Context, and its constructor registers two notification channels that differ in
 * importance, light colour and lock-screen visibility. The getNotification methods return builders
 * bound to one channel each; callers adjust a builder if needed and pass it to notify(), which
 * builds and posts it. NotificationChannel and the channel-id Notification.Builder constructor
 * exist only from Android 8.0 (API 26).
 */
package com.solritro.www.solritro.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;

import com.solritro.www.solritro.activity.MainActivity;

public class NotificationHelper extends ContextWrapper {

    /**
     * Filled lazily by getManager() and reused by later calls.
     */
    private NotificationManager manager;
    public static final String PRIMARY_CHANNEL = "default";
    public static final String SECONDARY_CHANNEL = "second";

    public NotificationHelper(Context base) {
        super(base);

        // Both channels share one user-visible name. Creating a channel id that already exists
        // doesn't change its importance.
        NotificationChannel firstChannel=new NotificationChannel(PRIMARY_CHANNEL,"healthapp_NOTIFY",
                                                                 NotificationManager.IMPORTANCE_DEFAULT);
        firstChannel.setLightColor(Color.GREEN);
        // PRIVATE hides the content on a secure lock screen, while the second channel's PUBLIC
        // setting shows it.
        firstChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(firstChannel);

        NotificationChannel secondChannel=new NotificationChannel(SECONDARY_CHANNEL,"healthapp_NOTIFY",
                                                                 NotificationManager.IMPORTANCE_HIGH);
        secondChannel.setLightColor(Color.BLUE);
        secondChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getManager().createNotificationChannel(secondChannel);
    }

    /**
     * The builder has no tap action; auto-cancel removes the notification when it is tapped.
     */
    public Notification.Builder getNotification1(String title, String body) {
        return new Notification.Builder(getApplicationContext(),PRIMARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                        .setSmallIcon(getSmallIcon())
                        .setAutoCancel(true);
    }

    public Notification.Builder getNotification2(String title, String body) {
        Intent i = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent and
        // updates it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i,PendingIntent.FLAG_UPDATE_CURRENT);
        return new Notification.Builder(getApplicationContext(),SECONDARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    /**
     * Posting again with an id already in use replaces that notification.
     */
    public void notify(int id,Notification.Builder notification){
        getManager().notify(id,notification.build());
    }

    /**
     * Looks up the system service on first use only.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    private int getSmallIcon(){
        return android.R.drawable.stat_notify_chat;
    }

}

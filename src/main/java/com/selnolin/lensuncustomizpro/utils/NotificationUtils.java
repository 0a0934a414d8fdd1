package com.selnolin.lensuncustomizpro.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.selnolin.lensuncustomizpro.application.MyApp;

/**
 * NotificationChannel and the channel-id Builder exist only from API 26, so construct this class
 * only on O and above.
 */
@TargetApi(Build.VERSION_CODES.O)
public class    NotificationUtils extends ContextWrapper {

    /**
     * Reads MyApp at class load, so the application instance must exist before this class is first
     * used. Changing the id creates a separate channel, and the user's settings for the old one do
     * not carry over.
     */
    public static final String ANDROID_CHANNEL_ID = MyApp.getInstance().getPackageName() + "channel";
    public static final String ANDROID_CHANNEL_NAME = "ANDROID CHANNEL";
    private NotificationManager mManager;
    
    public NotificationUtils(Context base) {
        super(base);
        // Creating a channel whose id already exists does not change its importance or sound
        // afterwards.
        createChannels();
    }

    public void createChannels() {

        // create android channel
        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
        // Sets whether notifications posted to this channel should display notification lights
        androidChannel.enableLights(true);
        // Sets whether notification posted to this channel should vibrate.
        androidChannel.enableVibration(false);
        // Sets the notification light color for notifications posted to this channel
        androidChannel.setLightColor(Color.GREEN);
        // Sets whether notifications posted to this channel appear on the lockscreen or not
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        // A null sound removes the default notification sound for this channel.
        androidChannel.setSound(null, null);

        NotificationManager notificationManager = getManager();

        notificationManager.createNotificationChannel(androidChannel);
    }

    private NotificationManager getManager() {
        // Looked up once and reused.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * Build notification for OREO
     */
    public Notification.Builder getAndroidChannelNotification(String title, String body) {
        // setAutoCancel removes the notification when the user taps it.
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setAutoCancel(true);
    }
}

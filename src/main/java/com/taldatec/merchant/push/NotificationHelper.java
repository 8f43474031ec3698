/*
 * Builds an auto-cancelling notification with the default sound that opens the given Intent as an
 * activity when tapped.
 */
package com.taldatec.merchant.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.taldatec.merchant.R;

public class NotificationHelper {

    public static Notification buildNotification(Context context, String title, String contentTitle, String contentText, Intent intent) {
        // The fixed request code 1000 with FLAG_UPDATE_CURRENT means every call reuses one
        // PendingIntent and replaces its extras with those of the latest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(title)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }
}

package com.taldatec.merchant.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.x;

import com.taldatec.merchant.R;

public class NotificationHelper {

    public static Notification buildNotification(Context context, String title, String contentTitle, String contentText, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new x.d(context)
                .a(R.mipmap.ic_launcher)
                .c(title)
                .a(contentTitle)
                .b(contentText)
                .b(1)
                .a(pendingIntent)
                .b(true)
                .a();
        return notification;
    }
}

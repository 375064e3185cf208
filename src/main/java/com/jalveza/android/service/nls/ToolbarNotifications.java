/*
 * Builds and posts the app's status notification, whose tap opens a given activity with its parent
 * stack. updateVectorNotification rebuilds the notification through buildNotification and posts it
 * under one fixed ID, so each call replaces the previous one instead of adding another.
 */
package com.jalveza.android.service.nls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class ToolbarNotifications {

    public static final int VBL_SERVICE_NOTIFICATION_ID = 123456;

    public static Notification buildNotification(String updateString, String title, int icon, Context context, Class clazz) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(updateString);

        Intent notificationIntent = new Intent(context, clazz);

        // TaskStackBuilder puts the parent activities declared for clazz ahead of it, so Back from
        // the opened activity returns through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(clazz);
        stackBuilder.addNextIntent(notificationIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and updates
        // its extras rather than creating another on each rebuild.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        return notification;
    }

    /**
     *
     * @param updateContent the content to be updated inside of the notification
     */
    public static void updateVectorNotification(String updateContent, String title, int icon, Context context, Class clazz) {

        Notification notification = buildNotification(updateContent, title, icon, context, clazz);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(VBL_SERVICE_NOTIFICATION_ID, notification);
    }
}

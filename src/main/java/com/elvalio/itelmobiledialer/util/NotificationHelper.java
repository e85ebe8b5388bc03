/*
 * A single shared instance, obtained only through getInstance, posts one notification per sender
 * number. The title is the contact's name when the lookup finds one, otherwise the number, and a
 * tap opens SendMessageActivity for that number. setService later swaps the Context it posts with.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

// Status-bar notice of a received message; a tap opens the conversation.
public final class NotificationHelper {
    private static NotificationHelper instance;
    private Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance does not hold on to an
            // activity.
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void setService(DialerService service) {
        // Replaces the context used by all later notifications.
        context = service;
    }

    public void showMessageNotification(String number, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this again with the same channel id only updates the existing channel's
            // name.
            manager.createNotificationChannel(new NotificationChannel("messages",
                    context.getString(R.string.messages_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("messages");
        }
        String name = ContactUtils.getContactName(context, number);
        Intent intent = new Intent(context, SendMessageActivity.class).putExtra("number", number)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(name == null || name.length() == 0 ? number : name)
                .setContentText(message).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, number.hashCode(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // The number's hash is both the notification id and the PendingIntent request code, so a
        // new message from the same number replaces the earlier notice, and FLAG_UPDATE_CURRENT
        // refreshes the intent's extras.
        manager.notify(number.hashCode(), builder.build());
    }
}

/*
 * Posts notifications for new draws and for server messages on one channel, and registers a token
 * with the server. Both show methods build an intent and hand it to notify, which makes it the tap
 * action. A draw notification always opens the given activity with the message as an extra. A
 * message notification opens its URL instead when one is given. registerToken sends its request on
 * a new thread, so the caller returns before the server answers.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.content.*;
import android.net.*;

import java.io.*;

public class NotificationHelper {

    public static void showDrawNotification(Context context, Class<?> activityClass, String action, String message, String text,
                                            String title, int icon, long when) {
        // Draws use id 1 and messages id 2, so a new notification replaces the previous one of the
        // same kind; the id also keys the pending intent.
        notify(context, 1, new Intent(context, activityClass).setAction(action).putExtra("message", message), title, text, icon, when);
    }

    /** A tap opens the message's URL, if any. */
    public static void showMessageNotification(Context context, Class<?> activityClass, String action, String message, String title,
                                               String body, String messageURL, int icon) {
        // An empty messageURL opens the app as a draw notification does; otherwise the tap views
        // that URL.
        notify(context, 2, messageURL.isEmpty() ? new Intent(context, activityClass).setAction(action).putExtra("message", message)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(messageURL)), title, body, icon, System.currentTimeMillis());
    }

    private static void notify(Context context, int id, Intent intent, String title, String text, int icon, long when) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is created before every post because a post to a missing channel shows
        // nothing; creating it again keeps the existing channel.
        manager.createNotificationChannel(new NotificationChannel("draws", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // The activity is started from outside any activity, and that requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(id, new Notification.Builder(context, "draws").setSmallIcon(icon).setContentTitle(title).setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text)).setWhen(when).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
    }

    /** Posts the token to the server's /register off the main thread. */
    public static void registerToken(Context context, String token, String serverURL, boolean retry) {
        String url = AppUtils.serverURL(context, serverURL) + "/register";
        new Thread(() -> {
            try {
                AppUtils.httpRequest(url, token);
            } catch (IOException e) {
                // A failure is only logged under code 5 with the URL.
                AppUtils.reportError(5, url, e);
            }
        }).start();
    }
}

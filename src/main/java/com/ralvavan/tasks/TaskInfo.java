package com.ralvavan.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * What the notifications of a background task show: while it progresses, and when it succeeds,
 * is cancelled or fails.
 */
public class TaskInfo {

    /**
     * All task notifications share this one channel.
     */
    private static final String CHANNEL_ID = "tasks";

    private int largeIconRes;
    private Bitmap largeIcon;
    private Bitmap bigPicture;
    private int smallIconRes;
    private String progressTitle;
    private String progressText;
    private Intent progressIntent;
    private String successTitle;
    private String successText;
    private Intent successIntent;
    private Intent successDeleteIntent;
    private String successTicker;
    private String successInfo;
    private String cancelTitle;
    private String cancelText;
    private Intent cancelIntent;
    private String exceptionTitle;
    private String exceptionText;

    /**
     * @param largeIconRes the large icon when largeIcon is null
     * @param largeIcon    the large icon, may be null
     * @param bigPicture   a picture shown in the expanded success notification, may be null
     * @param smallIconRes the status bar icon
     */
    public void setImages(int largeIconRes, Bitmap largeIcon, Bitmap bigPicture, int smallIconRes) {
        this.largeIconRes = largeIconRes;
        this.largeIcon = largeIcon;
        this.bigPicture = bigPicture;
        this.smallIconRes = smallIconRes;
    }

    public void setProgressing(String title, String text, Intent contentIntent) {
        progressTitle = title;
        progressText = text;
        progressIntent = contentIntent;
    }

    /**
     * @param deleteIntent sent when the user dismisses the notification, may be null
     * @param ticker       the status bar text
     * @param info         the small text beside the time (the application's name)
     */
    public void setSuccess(String title, String text, Intent contentIntent, Intent deleteIntent, String ticker, String info) {
        successTitle = title;
        successText = text;
        successIntent = contentIntent;
        successDeleteIntent = deleteIntent;
        successTicker = ticker;
        successInfo = info;
    }

    public void setCancel(String title, String text, Intent contentIntent) {
        cancelTitle = title;
        cancelText = text;
        cancelIntent = contentIntent;
    }

    public void setException(String title, String text) {
        exceptionTitle = title;
        exceptionText = text;
    }

    /**
     * @param progress 0 to 100, or -1 when unknown
     */
    public Notification buildProgressNotification(Context context, int progress) {
        return builder(context, progressTitle, progressText, progressIntent)
                .setOngoing(true).setProgress(100, Math.max(0, progress), progress < 0).build();
    }

    public Notification buildSuccessNotification(Context context) {
        Notification.Builder builder = builder(context, successTitle, successText, successIntent)
                .setAutoCancel(true).setTicker(successTicker).setSubText(successInfo);
        if (successDeleteIntent != null) builder.setDeleteIntent(pending(context, successDeleteIntent));
        if (bigPicture != null) builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture));
        return builder.build();
    }

    public Notification buildCancelNotification(Context context) {
        return builder(context, cancelTitle, cancelText, cancelIntent).setAutoCancel(true).build();
    }

    /**
     * @param detail what went wrong, shown after the failure text; may be null
     */
    public Notification buildExceptionNotification(Context context, String detail) {
        // With no detail the text is the failure text alone; otherwise the two are joined by one
        // space.
        String text = detail == null ? exceptionText : exceptionText + " " + detail;
        // There is no content intent, so tapping only dismisses it.
        return builder(context, exceptionTitle, text, null).setAutoCancel(true).build();
    }

    private Notification.Builder builder(Context context, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every build. Re-creating an existing channel does not change its
        // importance. The channel is named after the app's label, and its low importance means no
        // sound.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIconRes).setContentTitle(title).setContentText(text);
        // The bitmap wins over the resource. A resource id of 0 means no large icon at all.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        } else if (largeIconRes != 0) {
            builder.setLargeIcon(android.graphics.BitmapFactory.decodeResource(context.getResources(), largeIconRes));
        }
        if (intent != null) builder.setContentIntent(pending(context, intent));
        return builder;
    }

    private static PendingIntent pending(Context context, Intent intent) {
        // Every intent uses request code 0. Intents that are equal apart from extras share one
        // PendingIntent, and the latest extras replace the earlier ones. Recent Android versions
        // require a mutability flag.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}

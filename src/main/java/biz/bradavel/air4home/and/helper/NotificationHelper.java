/*
 * Posts the app's system notifications. An ongoing bar with up to four action shortcut buttons
 * uses id 0, the share-added and share-deleted messages share id 355 so a newer one replaces the
 * older, and the account expiration message uses id 242. Each method builds a launcher-style
 * Intent, wraps it in a PendingIntent with FLAG_CANCEL_CURRENT, and on Android O and later creates
 * its channel before setting that channel on the builder. cancelNotification removes only the
 * ongoing bar.
 */
package biz.bradavel.air4home.and.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.MainActivity;
import biz.bradavel.air4home.and.ui.registration.ExpirationActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
    /**
     * Only id 0, the ongoing actions bar, is cancelled; any exception from the manager is ignored.
     */
    public static void cancelNotification(Context context) {
        NotificationManager mgr = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            mgr.cancel(0);
        } catch (Exception e) {

        }
    }

    /**
     * Collects the first four cloned actions across all devices, in device order and then action
     * order, and shows each in one slot of the custom layout.
     */
    public static void showActionsNotification(Context context, List<DeviceAir> devices) {
        List<AirAction> actionsToShow = new ArrayList<>();

        for (DeviceAir device : devices) {
            for (AirAction action : device.getActions()) {
                // The break only leaves the inner loop; later devices are still visited, but this
                // size check keeps the list at four.
                if (actionsToShow.size() < 4) {
                    if (action instanceof AirAction) {
                        AirAction buttonAction = action;

                        // Actions that are not cloned never get a slot.
                        if (buttonAction.isCloned()) {
                            actionsToShow.add(buttonAction);
                        }
                    }
                } else {
                    break;
                }
            }
        }

        //create main action
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The layout is filled slot by slot below; RemoteViews records each change and applies it
        // when the notification is shown.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_actions);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_notifica)
            .setContent(contentView)
            .setOngoing(true);

        for (int id = 0; id < actionsToShow.size(); id++) {
            AirAction action = actionsToShow.get(id);
            Intent shortcutIntent = new Intent(context, MainActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The action itself travels as the ACTION_SHORTCUT extra, so MainActivity receives the
            // whole object on a tap.
            shortcutIntent.putExtra("ACTION_SHORTCUT", action);

            // The distinct request codes 1 to 4 keep the shortcut PendingIntents apart, because
            // PendingIntent matching ignores extras; code 0 is the main intent below (the share
            // notifications use 355).
            // FLAG_CANCEL_CURRENT drops any older intent with stale extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1 + id, shortcutIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            String actionDescription;

            // An action whose name is invalid shows a fixed placeholder text instead of its name.
            if (action.isNameInvalid()) {
                actionDescription = context.getString(R.string.action_not_completed);
            } else {
                actionDescription = action.getName();
            }

            // IconResolver maps the action's icon value to the drawable resource used for the
            // button.
            int buttonIcon = IconResolver.getIconResource(action.getIcon());

            // The index picks one of four fixed slots in the layout, which is why the list is
            // capped at four; a fifth action would have no slot to go in.
            if (id == 0) {
                contentView.setViewVisibility(R.id.icon1_layout, View.VISIBLE);
                contentView.setTextViewText(R.id.name1_textview, actionDescription);
                contentView.setImageViewResource(R.id.icon1_imageview, buttonIcon);
                contentView.setOnClickPendingIntent(R.id.icon1_layout, pendingIntent);
            } else if (id == 1) {
                contentView.setViewVisibility(R.id.icon2_layout, View.VISIBLE);
                contentView.setTextViewText(R.id.name2_textview, actionDescription);
                contentView.setImageViewResource(R.id.icon2_imageview, buttonIcon);
                contentView.setOnClickPendingIntent(R.id.icon2_layout, pendingIntent);
            } else if (id == 2) {
                contentView.setViewVisibility(R.id.icon3_layout, View.VISIBLE);
                contentView.setTextViewText(R.id.name3_textview, actionDescription);
                contentView.setImageViewResource(R.id.icon3_imageview, buttonIcon);
                contentView.setOnClickPendingIntent(R.id.icon3_layout, pendingIntent);
            } else if (id == 3) {
                contentView.setViewVisibility(R.id.icon4_layout, View.VISIBLE);
                contentView.setTextViewText(R.id.name4_textview, actionDescription);
                contentView.setImageViewResource(R.id.icon4_imageview, buttonIcon);
                contentView.setOnClickPendingIntent(R.id.icon4_layout, pendingIntent);
            }
        }

        // Tapping the bar outside the buttons opens the app through request code 0.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only on Android O and later; creating a channel that already exists does
        // no harm, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("BradavelNear", "Bradavel", NotificationManager.IMPORTANCE_LOW);
            // Clearing the sound keeps this low-importance channel silent whenever the bar is
            // posted or updated.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("BradavelNear");
        }

        // Notifying again with id 0 replaces the earlier bar, so each call shows the current list.
        notificationManager.notify(0, mBuilder.build());
    }

    public static void showShareAddedNotification(final Context context, final CloudShare share) {
        // Opens MainActivity with the SHARE_RECEIVED extra set to true.
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.putExtra("SHARE_RECEIVED", true);

        String message = context.getString(R.string.share_added_notification_text);
        String title = context.getString(R.string.share_added_notification_title);

        // Request code 355, the notification's id: code 0 would cancel the ongoing bar's equal intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 355, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Auto-cancel removes the notification once it is tapped, unlike the ongoing bar.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_notifica)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true);

        mBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("BradavelShareAdded", "Bradavel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("BradavelShareAdded");
        }

        // Posting errors are swallowed, so a failure leaves no notification and raises nothing for
        // the caller.
        try {
            notificationManager.notify(355, mBuilder.build());
        } catch (Exception e) {

        }
    }

    /**
     * Shows a generic deleted message, or a goodbye message when the device is still in
     * DeviceStore and the share asks for one.
     */
    public static void showShareDeletedNotification(final Context context, final CloudShare share) {
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 355, the notification's id: code 0 would cancel the ongoing bar's equal intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 355, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        //prepare notification
        String message = context.getString(R.string.share_deleted_notification_text);
        String title = context.getString(R.string.share_deleted_notification_title);

        DeviceAir device = DeviceStore.get().getBySerial(share.getDeviceSerial());

        if (device != null && share.isSendGoodbyeMessage()) {
            title = context.getString(R.string.share_deleted_notification_goodbye_title);
            // The format string receives the share token's name first and the device name second.
            message = String.format(context.getString(R.string.share_deleted_notification_goodbye_text), share.getShareToken().getTokenName(), device.getName());
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_notifica)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true);

        mBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("BradavelShareDeleted", "Bradavel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("BradavelShareDeleted");
        }

        // Uses the same id 355 as the share-added notification, so it replaces one that is still
        // shown.
        notificationManager.notify(355, mBuilder.build());
    }

    public static void showExpirationNotification(final Context context) {
        // Opens ExpirationActivity, also carrying SHARE_RECEIVED set to true.
        Intent appIntent = new Intent(context, ExpirationActivity.class);
        appIntent.setAction(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.putExtra("SHARE_RECEIVED", true);

        String message = context.getString(R.string.account_expiration_notification_text);
        String title = context.getString(R.string.account_expiration_notification_title);

        // Request code 0 matches the bar's content intent, but the target class differs, so the
        // two PendingIntents stay distinct.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_notifica)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true);

        mBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("BradavelExpiration", "Bradavel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder.setChannelId("BradavelExpiration");
        }

        try {
            // Id 242 keeps this notification apart from the bar and the share notifications.
            notificationManager.notify(242, mBuilder.build());
        } catch (Exception e) {

        }
    }

}

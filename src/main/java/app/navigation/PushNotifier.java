/*
 * Turns server push strings into notifications. parsePushMessage splits the text into a Bundle.
 * shouldShowNotification filters out system dialogs, disabled alert types and serial numbers
 * already stored. addPushData merges each push into per-item lists kept under PUSH_DATA in
 * SettingsStore.extras, and the duplicate check finds only pushes that addPushData has stored
 * there. Posting reads and advances LastNotificationId in EncryptedPreferences so ids cycle from 1
 * to 47, and each post is followed by a group summary at id 0; from API 26 posting goes through
 * showChannelNotification.
 */
package app.navigation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.drateto.function.DrawableRes;
import com.drateto.function.LayoutRes;
import com.drateto.function.ViewIds;
import com.drateto.function.kernal.NotificationCancelReceiver;
import com.drateto.variable.object.AlertCache;
import com.drateto.variable.utility.AppConfigHelper;

import app.dialog.DialogHelper;
import app.events.SettingsStore;
import app.prefs2.DebugLog;
import app.prefs2.EncryptedPreferences;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;

/**
 * Handles incoming push messages.
 *
 * <p>Call {@link #shouldShowNotification} to check whether a push should be shown,
 * {@link #parsePushMessage} to turn the raw server string into a Bundle, and
 * {@link #showNotification} to post the system notification.
 *
 * @see EncryptedPreferences
 */
public class PushNotifier {

    /**
     * Large icon for the channel path, decoded from DrawableRes.icon on the first channel post and
     * reused afterwards.
     */
    public static Bitmap largeIcon;

    /**
     * Stores the push under its ITEM_CODE inside the PUSH_DATA bundle and writes the merged fields
     * back into the caller's bundle.
     */
    public static void addPushData(Bundle bundle) {
        DebugLog.log("PushMessageV2.addPushData() == bundle : " + bundle.toString());
        Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
        if (pushData == null) {
            pushData = new Bundle();
        }
        DebugLog.log("PushMessageV2.addPushData() == pushData : " + pushData.toString());
        String itemCode = bundle.getString("ITEM_CODE");
        ArrayList<Bundle> pushDataList = pushData.<Bundle>getParcelableArrayList(itemCode);

        if (pushDataList == null) {
            pushDataList = new ArrayList<Bundle>();
        }
        for (Bundle bundle1 : pushDataList) {
            DebugLog.log(bundle1.toString());
        }
        Bundle data = null;
        int idx = -1;
        // Finds the stored entry with the same non-empty TYPE; the loop does not stop early, so
        // when several entries match, the last one wins.
        for (int i = 0; i < pushDataList.size(); i++) {
            if (!TextUtils.isEmpty(pushDataList.get(i).getString("TYPE")) && pushDataList.get(i).getString("TYPE").equals(bundle.getString("TYPE"))) {
                data = pushDataList.get(i);
                idx = i;
            }
        }
        if (data == null) {
            data = new Bundle();
        }
        // Incoming fields overwrite the old entry's fields, while keys that only the old entry has
        // survive the merge.
        data.putAll(bundle);
        String sDate = bundle.getString("DATE");
        // DATE is read as 14 digits: year at 0-4, month at 4-6, day at 6-8, hour at 8-10, minute
        // at 10-12 and second at 12-14.
        try {
            data.putString("YEAR", sDate.substring(0, 4));
            data.putString("MONTH", sDate.substring(4, 6));
            data.putString("DAY", sDate.substring(6, 8));
            data.putString("HOUR", sDate.substring(8, 10));
            data.putString("MINUTE", sDate.substring(10, 12));
            data.putString("SECOND", sDate.substring(12, 14));
        } catch (Exception e) {
            data.putString("YEAR", "0000");
            data.putString("MONTH", "00");
            data.putString("DAY", "00");
            data.putString("HOUR", "00");
            data.putString("MINUTE", "00");
            data.putString("SECOND", "00");
        }
        // Copies the merged entry back, so the caller's bundle gains YEAR through SECOND plus any
        // fields kept from an earlier push of that TYPE.
        bundle.putAll(data);
        // Replacing the entry instead of appending keeps a repeated TYPE from growing the list.
        if (idx == -1) {
            pushDataList.add(data);
        } else {
            pushDataList.set(idx, data);
        }
        // The list is stored again and the outer bundle is put back into extras, which also covers
        // the case where either one was newly created above.
        pushData.putSerializable(itemCode, pushDataList);
        SettingsStore.extras.putBundle("PUSH_DATA", pushData);
    }

    /**
     * @param context context used for the exit dialog
     * @param bundle parsed push payload
     * @return true when the notification should be displayed
     */
    public static boolean shouldShowNotification(Context context, Bundle bundle) {
        // Only a null bundle, or a MAIL push that is disabled or already stored, returns false;
        // SYS and all other types pass.
        if (bundle != null) {
            String messageType = bundle.getString("MESSAGE_TYPE");
            if (messageType == null) {
                messageType = "";
            }
            if (messageType.equals("SYS")) {
                final String message = bundle.getString("MESSAGE");
                if (message != null && !message.equals("")) {
                    // With CLOSE_APP set, a dialog is shown whose button ends the process through
                    // System.exit(0); its label comes from the EXIT_PROGRAM message and is empty
                    // when that is missing. The method still returns true.
                    if (bundle.getBoolean("CLOSE_APP")) {
                        Bundle params = new Bundle();
                        params.putString("message", message);
                        params.putString("positive", AppConfigHelper.getMessages(context).getProperty("EXIT_PROGRAM", ""));
                        DialogHelper.showMessageDialog(context, params, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                    }
                }
            } else if (messageType.equals("MAIL")) {
                AlertCache alertCache = AlertCache.getInstance();
                // Alert types switched off in AlertCache are dropped before the duplicate check.
                if (!alertCache.isEnabled(bundle.getString("TYPE"))) {
                    return false;
                }
                // The pushes shown so far, as addPushData keeps them per ITEM_CODE.
                Bundle pushData = SettingsStore.extras.getBundle("PUSH_DATA");
                ArrayList<Bundle> pushQueue = pushData == null ? null : pushData.<Bundle>getParcelableArrayList(bundle.getString("ITEM_CODE"));
                if (pushQueue == null) {
                    pushQueue = new ArrayList<Bundle>();
                }
                // A push is a duplicate when a stored entry for the same ITEM_CODE has the same
                // SN; each stored entry must have an SN, since equals is called on it.
                String sn = bundle.getString("SN");
                for (Bundle b : pushQueue) {
                    if (b.getString("SN").equals(sn)) {
                        // 已經發過
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param context context used to load the bitmap
     * @param url URL of the image
     * @return decoded bitmap, or null when loading fails
     */
    public static Bitmap loadBitmap(Context context, String url) {
        Bitmap bitmap = null;
        try {
            // The image is decoded at its original size. The download blocks, so this must not run
            // on the main thread.
            java.io.InputStream in = new java.net.URL(url).openStream();
            try {
                bitmap = android.graphics.BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * @param context context, not used by the parser
     * @param message raw server push string
     * @return parsed push payload
     */
    public static Bundle parsePushMessage(Context context, String message) {
        // Parses key=value fields separated by semicolons, with the keys T, MSG and PARAM matched
        // ignoring case; for example T=SYS;MSG=hello;PARAM=CY yields MESSAGE_TYPE SYS, MESSAGE
        // hello and CLOSE_APP true. Unknown keys are skipped.
        Bundle bundle = new Bundle();

        String[] fields = message.split(";");

        String messageType = "";

        for (int i = 0; i < fields.length; i++) {
            // Splits on the first '=' only, so a value may contain '='; a T, MSG or PARAM field
            // with no '=' has no value and throws ArrayIndexOutOfBoundsException.
            String[] keyValue = fields[i].split("=", 2);
            if (keyValue[0].equalsIgnoreCase("T")) {
                messageType = keyValue[1];
                bundle.putString("MESSAGE_TYPE", messageType);
            } else if (keyValue[0].equalsIgnoreCase("MSG")) {
                // T must come before MSG, because messageType holds only a T seen earlier; a MSG
                // met first is parsed in the @@ form.
                if (messageType.equalsIgnoreCase("SYS")) {
                    bundle.putString("MESSAGE", keyValue[1]);
                } else {
                    // Non-SYS messages hold @@-separated parts in the order TYPE, SN, DATE,
                    // MESSAGE, HAS_CONTENT, HAS_RELOAD and an optional ITEM_CODE; fewer than six
                    // parts throw ArrayIndexOutOfBoundsException, and only "1" sets the two flags.
                    String[] msgFields = keyValue[1].split("@@");
                    bundle.putString("TYPE", msgFields[0]);
                    bundle.putString("SN", msgFields[1]);
                    bundle.putString("DATE", msgFields[2]);
                    bundle.putString("MESSAGE", msgFields[3]);
                    bundle.putBoolean("HAS_CONTENT", msgFields[4].equals("1") ? true : false);
                    bundle.putBoolean("HAS_RELOAD", msgFields[5].equals("1") ? true : false);
                    bundle.putString("ITEM_CODE", msgFields.length > 6 ? msgFields[6] : "");
                }

            } else if (keyValue[0].equalsIgnoreCase("PARAM")) {
                // Each comma-separated option is a letter followed by a value: CY sets CLOSE_APP
                // true and any other C value sets it false, R does the same for LOGOUT_APP, and Gx
                // stores x as GSN. An empty option, such as one between two commas, makes
                // charAt(0) throw.
                String[] options = keyValue[1].split(",");
                for (int j = 0; j < options.length; j++) {
                    if (options[j].charAt(0) == 'C') {
                        bundle.putBoolean("CLOSE_APP", options[j].substring(1).equals("Y") ? true : false);
                    } else if (options[j].charAt(0) == 'R') {
                        bundle.putBoolean("LOGOUT_APP", options[j].substring(1).equals("Y") ? true : false);
                    } else if (options[j].charAt(0) == 'G') {
                        bundle.putString("GSN", options[j].substring(1, options[j].length()));
                    }
                }
            }
        }

        return bundle;
    }

    /**
     * Needs a bundle with SN and TYPE; without SN nothing is posted. From API 26 the work goes to
     * showChannelNotification, and below that this NotificationCompat path runs.
     */
    public static void showNotification(Context context, Intent intent, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(context, intent, bundle);
        } else {
            if (bundle != null && bundle.getString("SN") != null) {
                final EncryptedPreferences storage = new EncryptedPreferences(context);
                storage.initDefault();
                // Ids run from 1 to 47: after 47 the next value would be 48 and is reset to 1, so
                // the 48th post reuses the first post's id. Id 0 is left for the group summary.
                int lastNotificationId = storage.getInt("LastNotificationId", 0);
                int notificationId = lastNotificationId + 1;
                if (notificationId == 48) {
                    notificationId = 1;
                }
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

                int small_icon = DrawableRes.new_ic_alert_icon;
                String ticker = StockAppUtils.getMailCenterName(context, bundle.getString("TYPE")) + " "
                        + bundle.getString("MESSAGE");
                long when = System.currentTimeMillis();

                Bundle newBundle = new Bundle();
                newBundle.putAll(bundle);
                // TYPE "51" tags the tap intent with EventType MLStcash and every other type with
                // MailDC; a missing TYPE throws NullPointerException here.
                if (bundle.getString("TYPE").equals("51")) {
                    newBundle.putString("EventType", "MLStcash");
                } else {
                    newBundle.putString("EventType", "MailDC");
                }
                intent.putExtras(newBundle);
                PendingIntent contentIntent;
                // The notification id doubles as the request code, so each post gets its own
                // PendingIntent instead of replacing the extras of an earlier one. From API 31 a
                // mutability flag is required, so FLAG_IMMUTABLE is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                            PendingIntent.FLAG_IMMUTABLE);
                } else {
                    contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // Title and text are each set twice and the later setters win, so the title
                // becomes the mail-center name and the text the plain MESSAGE, with the formatted
                // time as subtext.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(small_icon)
                        .setTicker(ticker).setWhen(when).setContentTitle(newBundle.getString("MESSAGE"))
                        .setContentText(newBundle.getString("DATE") + "\n" + newBundle.getString("MESSAGE"))
                        .setContentIntent(contentIntent).setAutoCancel(true).setContentText(bundle.getString("MESSAGE"))
                        .setContentTitle(StockAppUtils.getMailCenterName(context, bundle.getString("TYPE")))
                        .setSubText(StockAppUtils.formatTime(bundle.getString("DATE"))).setDefaults(
                                Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setGroup("GROUP_CHANNEL_NOTIFICATION");

                // A non-empty BIG_IMAGE_URL is downloaded right here through loadBitmap, so this
                // call blocks on the network; a failed load leaves the default style.
                if (newBundle.getString("BIG_IMAGE_URL") != null
                        && newBundle.getString("BIG_IMAGE_URL").length() > 0) {
                    Bitmap bitmap = loadBitmap(context, newBundle.getString("BIG_IMAGE_URL"));
                    if (bitmap != null) {
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                    }
                }
                // Dismissing the notification broadcasts the push fields to
                // NotificationCancelReceiver with EventType CancelAlertData and this action, using
                // the same per-id request code.
                Intent deleteIntent = new Intent(context, NotificationCancelReceiver.class);
                Bundle notificationBundle = new Bundle();
                notificationBundle.putAll(bundle);
                notificationBundle.putString("EventType", "CancelAlertData");
                deleteIntent.putExtras(notificationBundle);
                deleteIntent.setAction("ACTION_FROM_MTK");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    builder.setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, deleteIntent,
                            PendingIntent.FLAG_IMMUTABLE));
                } else {
                    builder.setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, deleteIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
                }
                // The custom layout shows the mail-center name, time and message, and it takes the
                // place of the standard content view.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.notification_alert_v2);
                remoteViews.setImageViewResource(ViewIds.image_delete_action, DrawableRes.icon);
                remoteViews.setTextViewText(ViewIds.text_type, StockAppUtils.getMailCenterName(context, bundle.getString("TYPE")));
                remoteViews.setTextViewText(ViewIds.text_date, StockAppUtils.formatTime(bundle.getString("DATE")));
                remoteViews.setTextViewText(ViewIds.text_title, bundle.getString("MESSAGE"));
                builder.setContent(remoteViews);

                notificationManager.notify(notificationId, builder.build());

                // The id is saved only after notify returns, so the next push continues from it;
                // if notify throws, the counter does not advance.
                storage.putInt("LastNotificationId", notificationId);

                // Posts the group summary at id 0 after each push; reposting replaces the previous
                // summary, so it shows the latest push and reuses that push's tap intent.
                notificationManager.notify(0, new NotificationCompat.Builder(context).setSmallIcon(small_icon)
                        .setTicker(ticker).setWhen(when).setContentTitle(newBundle.getString("MESSAGE"))
                        .setContentText(newBundle.getString("DATE") + "\n" + newBundle.getString("MESSAGE"))
                        .setContentIntent(contentIntent).setAutoCancel(true).setContentText(bundle.getString("MESSAGE"))
                        .setContentTitle(StockAppUtils.getMailCenterName(context, bundle.getString("TYPE")))
                        .setSubText(StockAppUtils.formatTime(bundle.getString("DATE"))).setDefaults(
                                Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setGroup("GROUP_CHANNEL_NOTIFICATION").setGroupSummary(true)
                        .build());
            }
        }
    }

    /**
     * Channel version of showNotification, with the same id cycle, tap intent, delete broadcast
     * and summary. It uses NotificationChannel and a channel-aware Notification.Builder, both API
     * 26, so it must only run there, which showNotification checks.
     */
    public static void showChannelNotification(Context context, Intent intent, Bundle bundle) {
        if (bundle != null && bundle.getString("SN") != null) {
            final EncryptedPreferences storage = new EncryptedPreferences(context);
            storage.initDefault();
            int lastNotificationId = storage.getInt("LastNotificationId", 0);
            int notificationId = lastNotificationId + 1;
            if (notificationId == 48) {
                notificationId = 1;
            }

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            int sdkVersion = Build.VERSION.SDK_INT;
            int small_icon = DrawableRes.new_ic_alert_icon;
            String ticker = StockAppUtils.getMailCenterName(context, bundle.getString("TYPE")) + " "
                    + bundle.getString("MESSAGE");
            long when = System.currentTimeMillis();

            Bundle newBundle = new Bundle();
            newBundle.putAll(bundle);
            if (bundle.getString("TYPE").equals("51")) {
                newBundle.putString("EventType", "MLStcash");
            } else {
                newBundle.putString("EventType", "MailDC");
            }
            intent.putExtras(newBundle);
            PendingIntent contentIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if (largeIcon == null) {
                largeIcon = BitmapFactory.decodeResource(context.getResources(), DrawableRes.icon);
            }

            StringBuffer buffer = new StringBuffer();
            // The noTitleTime key, whatever its value, drops both the date line from the text and
            // the title; without that key, the text is the formatted DATE, a newline, then
            // MESSAGE.
            if (!newBundle.containsKey("noTitleTime")) {
                buffer.append(StockAppUtils.formatDateTime(bundle.getString("DATE")));
                buffer.append("\n");
            }
            buffer.append(newBundle.getString("MESSAGE"));

            Notification.Builder builder = new Notification.Builder(context, "ChannelNotification").setSmallIcon(small_icon)
                    .setLargeIcon(largeIcon)
                    .setTicker(ticker).setWhen(when)
                    .setContentTitle(
                            newBundle.containsKey("noTitleTime") ? null : StockAppUtils.getMailCenterName(context, bundle.getString("TYPE")))
                    .setContentText(buffer.toString()).setContentIntent(contentIntent).setAutoCancel(true)
                    .setDefaults(
                            Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setGroup("GROUP_CHANNEL_NOTIFICATION");

            // A non-empty VIDEO_URL with no isLogin key makes a tap open the URL with ACTION_VIEW
            // instead of the app intent.
            if (!TextUtils.isEmpty(newBundle.getString("VIDEO_URL"))) {
                if (!newBundle.containsKey("isLogin")) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                    browseIntent.setData(Uri.parse(newBundle.getString("VIDEO_URL")));
                    PendingIntent browseContentIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        browseContentIntent = PendingIntent.getActivity(context, notificationId, browseIntent,
                                PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        browseContentIntent = PendingIntent.getActivity(context, notificationId, browseIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    builder.setContentIntent(browseContentIntent);
                }
            }

            // As in showNotification, the image download blocks here; a null bitmap keeps the
            // default style.
            if (newBundle.getString("BIG_IMAGE_URL") != null
                    && newBundle.getString("BIG_IMAGE_URL").length() > 0) {
                Bitmap bitmap = loadBitmap(context, newBundle.getString("BIG_IMAGE_URL"));
                if (bitmap != null) {
                    builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));
                }
            }

            Intent deleteIntent = new Intent(context, NotificationCancelReceiver.class);
            Bundle notificationBundle = new Bundle();
            notificationBundle.putAll(bundle);
            notificationBundle.putString("EventType", "CancelAlertData");
            deleteIntent.putExtras(notificationBundle);
            deleteIntent.setAction("ACTION_FROM_MTK");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, deleteIntent,
                        PendingIntent.FLAG_IMMUTABLE));
            } else {
                builder.setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, deleteIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // The custom RemoteViews layout is applied only below API 29, with
            // DrawableRes.new_icon in the delete-action slot; from API 29 on, the standard
            // template shows the title and text set above.
            if (sdkVersion < Build.VERSION_CODES.Q) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        LayoutRes.notification_alert_v2);
                int icon = DrawableRes.new_icon;
                remoteViews.setImageViewResource(ViewIds.image_delete_action, icon);
                remoteViews.setTextViewText(ViewIds.text_type, StockAppUtils.getMailCenterName(context, bundle.getString("TYPE")));
                remoteViews.setTextViewText(ViewIds.text_date, StockAppUtils.formatTime(bundle.getString("DATE")));
                remoteViews.setTextViewText(ViewIds.text_title, bundle.getString("MESSAGE"));
                builder.setContent(remoteViews);
            }
            // The channel is created before notify because a notification posted to a missing
            // channel is not shown on API 26 and above; re-creating an existing id only updates
            // its name and description and keeps the user's settings.
            NotificationChannel alertChannel = new NotificationChannel("ChannelNotification",
                    "訊息通知", NotificationManager.IMPORTANCE_HIGH);
            alertChannel.setDescription("手機是否要收到程式所發出之警示訊息通知");
            notificationManager.createNotificationChannel(alertChannel);
            notificationManager.notify(notificationId, builder.build());

            storage.putInt("LastNotificationId", notificationId);

            // The summary always carries the mail-center title, even when noTitleTime is present,
            // and it reuses the buffer text and the app tap intent rather than any VIDEO_URL
            // intent.
            notificationManager.notify(0, new NotificationCompat.Builder(context, "ChannelNotification").setSmallIcon(small_icon)
                    .setLargeIcon(largeIcon).setTicker(ticker).setWhen(when)
                    .setContentTitle(StockAppUtils.getMailCenterName(context, bundle.getString("TYPE")))
                    .setContentText(buffer.toString()).setContentIntent(contentIntent)
                    .setAutoCancel(true).setDefaults(
                            Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setGroup("GROUP_CHANNEL_NOTIFICATION").setGroupSummary(true)
                    .build());
        }
    }
}

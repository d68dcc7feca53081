/*
 * Handles token renewals and incoming pushes. A push's flag is parsed from its data and picks the
 * route: split-fare requests are saved in Prefs, passed to an open request screen and opened
 * there, while every other push forwards all its data fields to PushHandoverActivity. Separately,
 * carpool and ride-state flags go out as broadcasts. Every push ends in one notification with a
 * fresh id, whose tap opens the chosen screen.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Map;

import product.clicklabs.jugnoo.datastructure.PushFlags;
import product.clicklabs.jugnoo.splitfare.activity.SplitFareRequestActivity;
import product.clicklabs.jugnoo.splitfare.dao.pushes.SplitFarePushRequest;
import product.clicklabs.jugnoo.utils.Prefs;
import product.customer.alfa.R;

/**
 * The app's push messages service. A push's data carries its "flag" (PushFlags), the "title" and
 * "message" of its notification, and the fields the screen it concerns reads. This service's
 * simple name is also the key a split-fare request travels under to SplitFareRequestActivity.
 */
public class GCMIntentService extends FirebaseMessagingService {

    /**
     * Static, so ids only grow within one process and start again from 1 after a restart. Distinct
     * ids keep one notification from replacing another.
     */
    private static int nextNotificationId = 1;

    /** A renewed token goes with the app's next sign-in call; the splash, if open, signs in again. */
    @Override
    public void onNewToken(String token) {
        // Saved before broadcasting, so the new token is kept even when no screen hears the
        // broadcast.
        Prefs.with(this).save("sp_device_token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("INTENT_ACTION_DEVICE_TOKEN_UPDATE")
                .putExtra("device_token", token));
    }

    /**
     * The screens that wait for the push hear of it, and a notification opens the screen it is
     * for: a split-fare request its request screen, any other push the running home or the splash.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String payload = new JSONObject(data).toString();
        int flag;
        try {
            // String.valueOf turns a missing flag into "null", which fails to parse like any other
            // non-number and becomes 0.
            flag = Integer.parseInt(String.valueOf(data.get("flag")));
        } catch (NumberFormatException e) {
            flag = 0;
        }
        Intent open;
        // Flags are matched against PushFlags through getOrdinal, not Enum.ordinal.
        if (flag == PushFlags.SPLIT_FARE_REQUEST.getOrdinal()) {
            // The latest request stays in Prefs under the same key the intent extra below uses.
            Prefs.with(this).save(GCMIntentService.class.getSimpleName(), payload);
            Activity requests = MyApplication.getInstance().getSplitFareRequestActivity();
            // instanceof also rules out null, so the parsed request is handed over only when a
            // request screen is live.
            if (requests instanceof SplitFareRequestActivity) {
                ((SplitFareRequestActivity) requests).handlePushRequest(new Gson().fromJson(payload, SplitFarePushRequest.class));
            }
            open = new Intent(this, SplitFareRequestActivity.class).putExtra(GCMIntentService.class.getSimpleName(), payload);
        } else {
            open = new Intent(this, PushHandoverActivity.class);
            // Every data field becomes a string extra under its own key, flag included, so
            // PushHandoverActivity sees the push as it was sent.
            for (Map.Entry<String, String> field : data.entrySet()) open.putExtra(field.getKey(), field.getValue());
        }
        if (flag == PushFlags.SPLIT_FARE_REQUEST.getOrdinal() || flag == PushFlags.CARPOOL_NEW_REQUEST.getOrdinal()) {
            // A system broadcast limited to this app's package, unlike the local broadcasts below.
            sendBroadcast(new Intent("ACTION_NEW_REQUEST_ARRIVED").setPackage(getPackageName()));
        }
        if (flag == PushFlags.CARPOOL_NEW_REQUEST.getOrdinal() || flag == PushFlags.CARPOOL_RIDE_UPDATE.getOrdinal()) {
            // The latest carpool payload replaces any earlier one in Prefs before screens are told
            // about it.
            Prefs.with(this).save("cp_push_data", payload);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("INTENT_ACTION_CP_PUSH").putExtra("message", payload));
        } else if (flag == PushFlags.RIDE_ENDED.getOrdinal() || flag == PushFlags.DRIVER_ARRIVED.getOrdinal()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("shuttle-broadcast").putExtra("flag", flag));
        }
        String title = data.get("title");
        // Post-increment: the first push gets id 1, the next gets 2.
        int id = nextNotificationId++;
        // The default channel is created on first use, so a push can arrive before any screen has
        // set it up.
        createNotificationChannel(this, "default").notify(id, new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle(title == null || title.isEmpty() ? getString(R.string.app_name) : title)
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }

    /**
     * The notification manager, with the channel made first (on Android 8 and later); the
     * "silent" channel makes no sound.
     */
    public static NotificationManager createNotificationChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing channel is left as it is, since an app cannot raise a channel's importance
        // once it has been created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            // Any id other than "silent" gets default importance, and the id also serves as the
            // channel's visible name.
            int importance = "silent".equals(channelId) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelId, importance);
            if ("silent".equals(channelId)) channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        return manager;
    }
}

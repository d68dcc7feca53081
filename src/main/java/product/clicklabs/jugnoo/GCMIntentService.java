package product.clicklabs.jugnoo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The app's notifications: the channels they are posted on.
 */
public class GCMIntentService {

    /**
     * The notification manager, with the channel made first (on Android 8 and later); the
     * "silent" channel makes no sound.
     */
    public static NotificationManager createNotificationChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            int importance = "silent".equals(channelId) ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelId, importance);
            if ("silent".equals(channelId)) channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        return manager;
    }
}

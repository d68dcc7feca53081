package product.clicklabs.jugnoo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * The app's push messages service. Its simple name is also the key a push's payload travels
 * under to the screen it opens (for a split-fare request, SplitFareRequestActivity). No push
 * service is reachable here, so no push arrives.
 */
public class GCMIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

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

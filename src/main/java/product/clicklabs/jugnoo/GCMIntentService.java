package product.clicklabs.jugnoo;

import android.app.Service;
import android.content.Intent;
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
}

/*
 * Passes the given activity to the support SDK's shared config so it can set up calling; nothing
 * is kept here.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;

import com.sydedex.HippoConfig;

/**
 * Readies the support SDK's calls for the signed-in user before a call starts.
 */
public class HippoCallStub {

    public static void initialize(Activity activity) {
        HippoConfig.getInstance().initCalling(activity);
    }
}

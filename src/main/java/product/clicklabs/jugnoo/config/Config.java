package product.clicklabs.jugnoo.config;

import product.clicklabs.jugnoo.MyApplication;
import product.customer.alfa.R;

/**
 * The app's build settings. The server address is the string resource server_url, which points
 * at the stand-in server on this machine.
 */
public class Config {

    private static final String AUTH_SECRET_KEY = "alfa-customer-secret";

    public static String getServerUrl() {
        return MyApplication.getInstance().getString(R.string.server_url);
    }

    public static String getAuthSecretKey() {
        return AUTH_SECRET_KEY;
    }
}

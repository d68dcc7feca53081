/*
 * Hands out fixed settings through static getters. The server address is read from the server_url
 * string resource on every call through MyApplication.getInstance(), so it needs the application
 * object in place, and the other addresses are built from it. The rest are constants, and several
 * are shared: getAutosClientId, getRidesClientId and getDefaultClientId all return
 * AUTOS_CLIENT_ID, and getAutosServerUrl returns the same value as getServerUrl.
 */
package product.clicklabs.jugnoo.config;

import product.clicklabs.jugnoo.MyApplication;
import product.customer.alfa.R;

/**
 * The app's build settings. The server address is the string resource server_url, which points
 * at the stand-in server on this machine.
 */
public class Config {

    /**
     * Returned unchanged by their getters; the values are fixed in the class and are the same on
     * every install.
     */
    private static final String AUTH_SECRET_KEY = "alfa-customer-secret";
    private static final String DEBUG_PASSWORD = "alfa-debug";

    /**
     * One identifier per service; each getter returns its constant as is.
     */
    private static final String AUTOS_CLIENT_ID = "client_rides";
    private static final String FATAFAT_CLIENT_ID = "client_fatafat";
    private static final String MEALS_CLIENT_ID = "client_meals";
    private static final String MENUS_CLIENT_ID = "client_menus";
    private static final String ASK_LOCAL_CLIENT_ID = "client_asklocal";
    private static final String FEED_CLIENT_ID = "client_feed";
    private static final String DELIVERY_CUSTOMER_CLIENT_ID = "client_delivery_customer";

    public static String getServerUrl() {
        return MyApplication.getInstance().getString(R.string.server_url);
    }

    public static String getAuthSecretKey() {
        return AUTH_SECRET_KEY;
    }

    public static String getDebugPassword() {
        return DEBUG_PASSWORD;
    }

    /** The rides client is this app's own. */
    public static String getAutosClientId() {
        return AUTOS_CLIENT_ID;
    }

    public static String getRidesClientId() {
        return AUTOS_CLIENT_ID;
    }

    public static String getFatafatClientId() {
        return FATAFAT_CLIENT_ID;
    }

    public static String getMealsClientId() {
        return MEALS_CLIENT_ID;
    }

    public static String getMenusClientId() {
        return MENUS_CLIENT_ID;
    }

    public static String getAskLocalClientId() {
        return ASK_LOCAL_CLIENT_ID;
    }

    public static String getFeedClientId() {
        return FEED_CLIENT_ID;
    }

    public static String getDeliveryCustomerClientId() {
        return DELIVERY_CUSTOMER_CLIENT_ID;
    }

    /** The merchant id Paytm payments are taken under. */
    public static String getPaytmMid() {
        return "ALFA0000000001";
    }

    /** Paytm reports a transaction at this address followed by its order id. */
    public static String getPaytmCallbackUrl() {
        // The address ends with an empty ORDER_ID query value, so callers append the order id.
        // server_url is joined with no separator check, so a trailing slash there gives a double
        // slash.
        return getServerUrl() + "/paytm/callback?ORDER_ID=";
    }

    /** The client the app opens by default: rides. */
    public static String getDefaultClientId() {
        return AUTOS_CLIENT_ID;
    }

    /** The rides server: the app's server. */
    public static String getAutosServerUrl() {
        return getServerUrl();
    }
}

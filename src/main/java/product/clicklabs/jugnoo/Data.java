/*
 * A process-wide static holder for the session: position, signed-in user, referral codes, ride
 * state, config and support chat info. Any screen or service reads and writes these fields
 * directly, with no locking. Several getters read a setting from Prefs on every call instead of
 * caching it.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.AppConfig;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * The app's state for the running session.
 */
public class Data {

    /**
     * AppSwitcher writes these when it switches client with a position; they are 0,0 until the
     * first such write.
     */
    public static double latitude = 0, longitude = 0;

    /**
     * Null when signed out, and clearDataOnLogout sets it back to null; ChatActivity then sends an
     * empty token.
     */
    public static UserData userData;

    /** The referral code a link brought, sent with the sign-in calls. */
    public static String deepLinkReferralCode = "";
    /** The referral code the sign-up form starts with. */
    public static String savedReferralCode = "";
    public static String uniqueDeviceId = "";
    /** The phone number the server names for an account registered twice. */
    public static String kitPhoneNo = "";
    /** The link that opened the app, handed to the screen it switches to. */
    public static Uri switchAppData;

    /** The rides state: services, regions, the trip being booked and the ride under way. */
    public static AutoData autoData;

    /** The app's context, for views that have none of their own. */
    public static Context context;

    /** The currency and distance unit of the user's area. */
    public static AppConfig appConfig = new AppConfig();

    /** The currency of the user's area. */
    public static String getDefaultCurrency() {
        // appConfig is created at class load, so only its currency can be null, and a null falls
        // back to INR.
        return appConfig.getCurrency() == null ? "INR" : appConfig.getCurrency();
    }

    /** The given currency, or the area's when none is given. */
    public static String getCurrency(String currency) {
        // Null and empty both count as not given; for example, getCurrency("") returns the area's
        // default.
        return currency == null || currency.isEmpty() ? getDefaultCurrency() : currency;
    }

    /** The outstation settings of the user's area, from the drivers call. */
    public static product.clicklabs.jugnoo.home.models.OutstationConfig outstationConfig = new product.clicklabs.jugnoo.home.models.OutstationConfig();

    /** The ride being requested or under way: what the request screens add to it (the tip). */
    public static product.clicklabs.jugnoo.datastructure.RideData rideData = new product.clicklabs.jugnoo.datastructure.RideData();

    /** The tags of the menu items the server turned on for the user (MenuInfoTags). */
    public static java.util.List<String> menuTags = new java.util.ArrayList<>();

    /** Whether the server turned on the menu item with this tag. */
    public static boolean isMenuTagEnabled(product.clicklabs.jugnoo.datastructure.MenuInfoTags tag) {
        // Matches exact tag strings. The list starts empty, so every item is off until something
        // fills it.
        return menuTags.contains(tag.getTag());
    }

    /** Whether a loader shows while a fare is fetched: a count above 0 (the default 1) says yes. */
    public static int getLoaderCount(android.content.Context context) {
        // Read from Prefs on each call; with no saved value, the default of 1 means the loader
        // shows.
        return product.clicklabs.jugnoo.utils.Prefs.with(context).getInt("fare_estimate_loader_count", 1);
    }

    /** The most that one US dollar of referral credit pays out in rupees. */
    public static double maxUsdToInrConversion = 0;

    public static product.clicklabs.jugnoo.datastructure.AppData appData = new product.clicklabs.jugnoo.datastructure.AppData();

    /** The support channel the app's help and support chats open. */
    public static String supportChannelId = "";

    public static String getSupportChannelId() {
        return supportChannelId;
    }

    /** The currency of the user's area: see getDefaultCurrency. */
    public static String getCurrency() {
        return getDefaultCurrency();
    }

    /** The in-app support chat of the running session: its transaction, channel and tags. */
    public static SupportChatInfo supportChatInfo = new SupportChatInfo();

    public static class SupportChatInfo {
        public String transactionId = "";
        public String channelName = "";
        public List<String> tags = new ArrayList<>();
    }

    /** The signed-in user, as the support chat names them. */
    public static UserData getCaptureUserData() {
        // Returns the shared object itself, or null when signed out.
        return userData;
    }

    /** Whether the in-app chat answers support; else support goes by mail. */
    public static boolean isSupportChatEnabled() {
        // Only a saved value of exactly 1 turns chat on; no pref, 0 or any other value means mail.
        return product.clicklabs.jugnoo.utils.Prefs.with(MyApplication.getInstance()).getInt("support_chat_enabled", 0) == 1;
    }

    /** Forgets the signed-in session, as a logout or an expired session does. */
    public static void clearDataOnLogout(Activity activity) {
        // Only the user, the support chat info and the auth key are reset; autoData, appData,
        // position and the rest keep their values until replaced.
        userData = null;
        // A new object rather than cleared fields, so anyone still holding the old one keeps its
        // values.
        supportChatInfo = new SupportChatInfo();
        // Saving a blank key is what makes getAccessTokenPair report signed out from then on.
        AccessTokenGenerator.saveAuthKey(activity, "");
    }

    /** The last position the device reported, kept apart from the one a screen works with. */
    public static double lastLatitude = 0, lastLongitude = 0;

    /** The pickup radius of the home data, while a ride's referral link opens. */
    public static int pickupRadius;

    /** Where the device is, as the screens that measure distances to it read it. */
    public static LocationData locationData = new LocationData();

    public static class LocationData {
        public com.google.android.gms.maps.model.LatLng currentLatLng = new com.google.android.gms.maps.model.LatLng(0, 0);
    }

    /**
     * The ride-end flow: 1 when the ride's end waits for its online payment within the payment
     * window the server gives ("ride_end_flow_type" pref); 0 otherwise.
     */
    public static int getFlowType() {
        // Read from Prefs on each call, and 0 when nothing was saved.
        return product.clicklabs.jugnoo.utils.Prefs.with(MyApplication.getInstance()).getInt("ride_end_flow_type", 0);
    }

    /** Whether the driver's covered path is drawn in a ride ("show_driver_path" pref). */
    public static int getDriverPathVisibility(Context context) {
        // Returns the raw int, 0 unless saved; callers decide what a non-zero value means.
        return product.clicklabs.jugnoo.utils.Prefs.with(context).getInt("show_driver_path", 0);
    }
}

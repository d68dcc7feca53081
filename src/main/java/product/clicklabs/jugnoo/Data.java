package product.clicklabs.jugnoo;

import android.content.Context;
import android.net.Uri;

import product.clicklabs.jugnoo.datastructure.AppConfig;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.UserData;

/**
 * The app's state for the running session.
 */
public class Data {

    public static double latitude = 0, longitude = 0;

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
        return appConfig.getCurrency() == null ? "INR" : appConfig.getCurrency();
    }

    /** The given currency, or the area's when none is given. */
    public static String getCurrency(String currency) {
        return currency == null || currency.isEmpty() ? getDefaultCurrency() : currency;
    }

    /** The ride in progress or just ended: what its end gave, for the receipt screens. */
    public static product.clicklabs.jugnoo.datastructure.RideData rideData = new product.clicklabs.jugnoo.datastructure.RideData();

    /** The support channel the app's help and support chats open. */
    public static String supportChannelId = "";

    public static String getSupportChannelId() {
        return supportChannelId;
    }
}

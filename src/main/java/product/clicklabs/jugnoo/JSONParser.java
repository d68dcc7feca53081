package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.retrofit.model.LoginResponse;
import product.clicklabs.jugnoo.utils.SHA256Convertor;

/**
 * Reads the server's sign-in answers into the session state.
 */
public class JSONParser {

    /**
     * Signs the user in from a sign-in answer: saves its auth key, so the session survives a
     * restart, and sets Data.userData with the access token derived from it.
     */
    public UserData parseLoginData(Context context, String response, LoginResponse loginResponse, LatLng latLng)
            throws JSONException {
        JSONObject user = new JSONObject(response).getJSONObject("user_data");
        String authKey = user.getString("auth_key");
        AccessTokenGenerator.saveAuthKey(context, authKey);
        Data.latitude = latLng.latitude;
        Data.longitude = latLng.longitude;
        Data.userData = new UserData(SHA256Convertor.getSHA256String(authKey + Config.getAuthSecretKey()),
                user.optInt("user_id"), user.optString("user_name"), user.optString("phone_no"),
                user.optString("user_email"));
        parseUserAccountData(user, Data.userData);
        return Data.userData;
    }

    /**
     * A new user's answer, before sign-up is done: the referral code the server applied fills the
     * sign-up form.
     */
    public static void parseOnboardingUserData(Activity activity, JSONObject jObj) {
        JSONObject user = jObj.optJSONObject("user_data");
        if (user != null && !user.optString("applied_referral_code").isEmpty()) {
            Data.savedReferralCode = user.optString("applied_referral_code");
        }
    }

    /** The store that installed the app, or "organic". */
    public static String getAppSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "organic" : installer;
    }

    /** The text an answer has for the user: its message, else its error. */
    public static String getServerMessage(JSONObject jObj) {
        String message = jObj.optString("message", "");
        return message.isEmpty() ? jObj.optString("error", "") : message;
    }

    /** The user's services with a history, and the store page, of a sign-in answer's user data. */
    public static void parseUserAccountData(JSONObject user, UserData userData) {
        java.util.ArrayList<product.clicklabs.jugnoo.history.model.HistoryOfferingsModel> offerings = new java.util.ArrayList<>();
        org.json.JSONArray list = user.optJSONArray("history_enabled_offerings");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject offering = list.optJSONObject(i);
            offerings.add(new product.clicklabs.jugnoo.history.model.HistoryOfferingsModel(
                    offering.optInt("service_id"), offering.optString("name"), i == 0));
        }
        userData.setHistoryEnabledOfferings(offerings);
        if (!user.optString("fatafat_url").isEmpty()) {
            userData.setYeloUserData(new product.clicklabs.jugnoo.datastructure.YeloUserData(user.optString("fatafat_url")));
        }
        userData.setDeliveryEnabled(user.optInt("delivery_enabled"));
    }
}

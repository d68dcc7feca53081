package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.DriverInfo;
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.home.models.OutstationConfig;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.retrofit.model.CustomerBanners;
import product.clicklabs.jugnoo.retrofit.model.PopularDestination;
import product.clicklabs.jugnoo.retrofit.model.ServiceType;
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
        Prefs.with(context).save("customer_request_ride_popup", user.optInt("customer_request_ride_popup", 0));
        Prefs.with(context).save("mlm_customer_home_banner_text", user.optString("mlm_customer_home_banner_text", ""));
        Data.menuTags.clear();
        JSONArray menuTags = user.optJSONArray("menu_tags");
        for (int i = 0; menuTags != null && i < menuTags.length(); i++) {
            Data.menuTags.add(menuTags.optString(i));
        }

        Data.userData.parseReferralData(user);
        Data.maxUsdToInrConversion = user.optDouble("max_usd_to_inr", Data.maxUsdToInrConversion);
        if (Data.autoData == null) {
            Data.autoData = newAutoData();
        }
        Data.autoData.parsePartnerData(user);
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

    /** The rides state of a new session: nothing chosen yet. */
    public static AutoData newAutoData() {
        return new AutoData("", "", "", "", "", "", "", "", "", "", 0, "", Data.getDefaultCurrency(), 0, "", "", 0, "", "",
                null, "", "", 0, 0, 0, 0, 4, 0, 0);
    }

    /**
     * The home screen's data around the user: services, vehicles with their fares, banners,
     * popular destinations, the area's currency and distance unit, and the offers the user has.
     */
    public static void parseFindADriverResponse(JSONObject answer) {
        Gson gson = new Gson();
        if (Data.autoData == null) {
            Data.autoData = newAutoData();
        }
        AutoData autoData = Data.autoData;
        String currency = answer.optString("currency", Data.getDefaultCurrency());
        Data.appConfig.setCurrency(currency);
        Data.appConfig.setDistanceUnit(answer.optString("distance_unit", "km"));
        autoData.setCurrency(currency);
        autoData.setDistanceUnit(answer.optString("distance_unit", "km"));
        autoData.setPromoFlag(answer.optInt("promo_flag", 0));
        if (Data.userData != null) {
            Data.userData.distanceUnit = autoData.getDistanceUnit();
            Data.userData.currency = currency;
        }
        ArrayList<Region> regions = gson.fromJson(answer.optJSONArray("regions") == null ? "[]"
                : answer.optJSONArray("regions").toString(), new TypeToken<ArrayList<Region>>() { }.getType());
        autoData.setRegions(regions);
        ArrayList<ServiceType> serviceTypes = gson.fromJson(answer.optJSONArray("service_types") == null ? "[]"
                : answer.optJSONArray("service_types").toString(), new TypeToken<ArrayList<ServiceType>>() { }.getType());
        autoData.addOnDemandService();
        autoData.setServiceTypes(serviceTypes);
        ArrayList<CustomerBanners> banners = gson.fromJson(answer.optJSONArray("banners") == null ? "[]"
                : answer.optJSONArray("banners").toString(), new TypeToken<ArrayList<CustomerBanners>>() { }.getType());
        autoData.getBanners().clear();
        autoData.getBanners().addAll(banners);
        ArrayList<PopularDestination> destinations = gson.fromJson(answer.optJSONArray("popular_destinations") == null ? "[]"
                : answer.optJSONArray("popular_destinations").toString(), new TypeToken<ArrayList<PopularDestination>>() { }.getType());
        autoData.getPopularDestinations().clear();
        autoData.getPopularDestinations().addAll(destinations);
        if (Data.userData != null) {
            Data.userData.setCoupons(parseCoupons(answer));
        }
        if (answer.optJSONObject("outstation_config") != null) {
            Data.outstationConfig = gson.fromJson(answer.optJSONObject("outstation_config").toString(), OutstationConfig.class);
        }
        JSONArray paymentModes = answer.optJSONArray("payment_mode_config_data");
        if (paymentModes != null) {
            MyApplication.getInstance().getWalletCore().setPaymentModeConfigData(gson.fromJson(paymentModes.toString(),
                    new TypeToken<ArrayList<PaymentModeConfigData>>() { }.getType()));
        }
    }

    /** The user's coupons and the area's promotions, in that order. */
    private static ArrayList<PromoCoupon> parseCoupons(JSONObject answer) {
        ArrayList<PromoCoupon> offers = new ArrayList<>();
        Gson gson = new Gson();
        JSONArray coupons = answer.optJSONArray("coupons");
        for (int i = 0; coupons != null && i < coupons.length(); i++) {
            offers.add(gson.fromJson(coupons.optJSONObject(i).toString(), CouponInfo.class));
        }
        JSONArray promotions = answer.optJSONArray("promotions");
        for (int i = 0; promotions != null && i < promotions.length(); i++) {
            offers.add(gson.fromJson(promotions.optJSONObject(i).toString(), PromotionInfo.class));
        }
        return offers;
    }

    /**
     * Asks the server for the user's ride now (blocking) and moves the home screen's mode to
     * match: no ride, a request waiting for a driver, a driver coming or arrived, or in ride. The
     * driver's details go into Data.autoData. Returns the answer, or "reject_api" when there is
     * none.
     */
    public String getUserStatus(Context context, String accessToken, int sourceFlag, android.view.View sheetView,
                                LatLng currentLatLng, HashMap<String, String> params) {
        try {
            params.put("access_token", accessToken);
            params.put("source_flag", String.valueOf(sourceFlag));
            params.put("latitude", String.valueOf(currentLatLng.latitude));
            params.put("longitude", String.valueOf(currentLatLng.longitude));
            retrofit.client.Response response = RestClient.getApiService().getCurrentUserStatus(params);
            String body = new String(((retrofit.mime.TypedByteArray) response.getBody()).getBytes(), "UTF-8");
            JSONObject answer = new JSONObject(body);
            int status = answer.optInt("engagement_status", 0);
            JSONObject driver = answer.optJSONObject("driver_info");
            Data.autoData.setDriverInfo(driver == null ? null : new Gson().fromJson(driver.toString(), DriverInfo.class));
            Data.autoData.setEngagementId(answer.optString("engagement_id", null));
            switch (status) {
                case 1:
                case 2:
                    HomeActivity.passengerScreenMode = PassengerScreenMode.P_REQUEST_FINAL;
                    break;
                case 3:
                    HomeActivity.passengerScreenMode = PassengerScreenMode.P_DRIVER_ARRIVED;
                    break;
                case 4:
                    HomeActivity.passengerScreenMode = PassengerScreenMode.P_IN_RIDE;
                    break;
                default:
                    HomeActivity.passengerScreenMode = PassengerScreenMode.P_INITIAL;
            }
            parseEngagedRide(context, answer);
            return body;
        } catch (Exception e) {
            product.clicklabs.jugnoo.utils.Log.e("JSONParser", "user status: " + e);
            return "reject_api";
        }
    }

    /** Whether the server turned on the menu item with this tag for the user. */
    public static boolean isTagEnabled(String tag) {
        return Data.menuTags.contains(tag);
    }

    /** Free rides are hidden when neither of their menu items is on. */
    public static boolean isFreeRidesHidden() {
        return !isTagEnabled(MenuInfoTags.FREE_RIDES.getTag()) && !isTagEnabled(MenuInfoTags.FREE_RIDES_NEW.getTag());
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

    /**
     * The engaged ride's parts of a status answer: its session, the OTP and tip settings, the
     * in-ride payment's deadline and ways, the cancel reasons and charges, the driver's path; and,
     * once the ride has ended, what it cost and how it may be rated.
     */
    public static void parseEngagedRide(Context context, JSONObject answer) {
        AutoData data = Data.autoData;
        Gson gson = new Gson();
        data.setcSessionId(answer.optString("session_id", ""));
        data.setTipEnabled(answer.optInt("tip_enabled", 0) == 1);
        data.setVehicleName(answer.optString("in_ride_payment_time_limit", ""));
        data.setFeedbackStatus(answer.optInt("split_fare_enabled", 0));
        data.setOutstationFlag(answer.optInt("outstation_flag", 0));
        data.setCancellationChargesPopupText(answer.optString("cancellation_charges_popup_text_line1", ""),
                answer.optString("cancellation_charges_popup_text_line2", ""));
        if (answer.has("ride_otp_enabled")) {
            product.clicklabs.jugnoo.utils.Prefs.with(context).save("ride_otp_enabled", answer.optInt("ride_otp_enabled", 0));
        }
        org.json.JSONArray options = answer.optJSONArray("in_ride_payment_options");
        if (options != null) {
            java.util.ArrayList<Integer> ids = new java.util.ArrayList<>();
            for (int i = 0; i < options.length(); i++) ids.add(options.optInt(i));
            data.setServiceIds(ids);
        }
        JSONObject cancel = answer.optJSONObject("cancel_options");
        // The reasons stay as first given, so a choice made in the cancel dialog outlives the polls.
        if (cancel != null && data.getCancelOptions() == null) {
            data.setCancelOptions(gson.fromJson(cancel.toString(), product.clicklabs.jugnoo.datastructure.CancelOptionsList.class));
        }
        org.json.JSONArray path = answer.optJSONArray("driver_path");
        if (path != null) {
            data.getDriverPathPoints().clear();
            for (int i = 0; i < path.length(); i++) {
                org.json.JSONArray point = path.optJSONArray(i);
                data.getDriverPathPoints().add(new LatLng(point.optDouble(0), point.optDouble(1)));
            }
        }
        JSONObject end = answer.optJSONObject("end_ride_data");
        if (end != null) {
            data.setEndRideData(gson.fromJson(end.toString(), product.clicklabs.jugnoo.datastructure.EndRideData.class));
            org.json.JSONArray reasons = answer.optJSONArray("feedback_reasons");
            if (reasons != null) {
                data.setFeedbackReasons(gson.fromJson(reasons.toString(),
                        new com.google.gson.reflect.TypeToken<java.util.ArrayList<product.clicklabs.jugnoo.datastructure.FeedbackReason>>() { }.getType()));
            }
            org.json.JSONArray ratings = answer.optJSONArray("feedback_rating_data");
            if (ratings != null) {
                data.setFeedBackInfoRatingData(gson.fromJson(ratings.toString(),
                        new com.google.gson.reflect.TypeToken<java.util.ArrayList<product.clicklabs.jugnoo.datastructure.FeedBackInfo>>() { }.getType()));
            }
        }
        // The ride being rated keeps its id after its end, taken from the end just parsed.
        if (answer.optString("engagement_id", "").isEmpty() && data.getEndRideData() != null) {
            data.setcEngagementId(data.getEndRideData().getEngagementId());
        }
    }
}

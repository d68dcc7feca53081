/*
 * Holds the signed-in user's session details and settings, some in public fields that callers set
 * and some through setters and parse methods. parseReferralData reads the referral and wallet keys
 * of the sign-in answer's user data. updateFromResponse later refreshes the debt and subscriptions
 * from ride answers and keeps whatever an answer leaves out. Coupons are stored through setCoupons
 * and filtered by PromoCoupon.isValid on each getCoupons call, while the wallet getters format
 * balances and pick colours through two private helpers.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * The signed-in user, as the server's sign-in answer gives it.
 */
public class UserData {

    /**
     * Set by the constructor but public, so any caller can change them later.
     */
    public String accessToken, userName, phoneNo, userEmail;
    public int userId;
    /** 1 when deliveries open in the delivery customer app, else in the menus app. */
    public int appType;
    /** The currency of the user's area. */
    public String currency;
    /**
     * Starts empty, so getCoupons works before setCoupons; setCoupons stores the list it is given,
     * not a copy, and a null list would make getCoupons throw.
     */
    private java.util.ArrayList<PromoCoupon> coupons = new java.util.ArrayList<>();
    /** The distance unit of the user's area: "km" or "mile". */
    public String distanceUnit = "km";
    /** 1 when the referral code the user signed up with was applied. */
    private int referralApplied;

    public UserData(String accessToken, int userId, String userName, String phoneNo, String userEmail) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.userName = userName;
        this.phoneNo = phoneNo;
        this.userEmail = userEmail;
    }

    public void setReferralApplied(int referralApplied) {
        this.referralApplied = referralApplied;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getCurrency() {
        return currency;
    }

    /** Extra parameters the app adds to its directions requests; none by default. */
    public String getDirectionsParam() {
        return "";
    }

    public void setCoupons(java.util.ArrayList<PromoCoupon> coupons) {
        this.coupons = coupons;
    }

    /** The offers the user may apply to this product; onlyValid leaves out the expired ones. */
    public java.util.ArrayList<PromoCoupon> getCoupons(ProductType productType, android.app.Activity activity, boolean onlyValid) {
        java.util.ArrayList<PromoCoupon> offers = new java.util.ArrayList<>();
        for (PromoCoupon coupon : coupons) {
            if (!onlyValid || coupon.isValid()) {
                offers.add(coupon);
            }
        }
        return offers;
    }

    /** Whether the user's free-rides-for-life offer is on. */
    public FreeRidesConfig freeRidesConfig = new FreeRidesConfig();

    /**
     * Starts disabled; enabled is public and set by callers.
     */
    public static class FreeRidesConfig implements java.io.Serializable {
        public boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The wallets linked to the account (1 when linked) and their balances. */
    public int paytmEnabled, mobikwikEnabled, freeChargeEnabled;
    public double paytmBalance, mobikwikBalance, freeChargeBalance;
    /** The picture and text the offers list shows when the user has no offers. */
    public String noOffersImageUrl = "";
    /**
     * Starts non-null and has no setter; getPromoMessages returns this same object, so callers
     * change it in place.
     */
    private PromoMessages promoMessages = new PromoMessages();

    /**
     * All start as "", and parseReferralData keeps the current value when a key is missing.
     */
    public String referralCode = "", userImage = "", referralImageUrl = "";
    /**
     * parseReferralData resets these to 0 when their key is missing.
     */
    public int leaderboardEnabled, referDriverEnabled;
    /** What the user owes from earlier rides; some calls are refused until it is settled. */
    public double userDebt;
    /**
     * parseReferralData replaces this whole object when the answer has a referral_messages object;
     * otherwise the earlier object stays.
     */
    public ReferralMessages referralMessages = new ReferralMessages();
    private int docStatus;

    /** The picture the referral screens show for the programme. */
    public String getLogoImageUrl() {
        return referralImageUrl;
    }

    public int getPaytmEnabled() {
        return paytmEnabled;
    }

    public String getPaytmBalanceStr() {
        return balanceStr(paytmBalance);
    }

    public int getPaytmBalanceColor(android.content.Context context) {
        return balanceColor(context, paytmBalance);
    }

    public int getMobikwikEnabled() {
        return mobikwikEnabled;
    }

    public String getMobikwikBalanceStr() {
        return balanceStr(mobikwikBalance);
    }

    public int getMobikwikBalanceColor(android.content.Context context) {
        return balanceColor(context, mobikwikBalance);
    }

    public int getFreeChargeEnabled() {
        return freeChargeEnabled;
    }

    public String getFreeChargeBalanceStr() {
        return balanceStr(freeChargeBalance);
    }

    public int getFreeChargeBalanceColor(android.content.Context context) {
        return balanceColor(context, freeChargeBalance);
    }

    private static String balanceStr(double balance) {
        // Up to two decimals with trailing zeros dropped, the separator following the default
        // locale: 12.5 shows "12.5", 12.0 shows "12" and 3.456 shows "3.46".
        return new java.text.DecimalFormat("0.##").format(balance);
    }

    /** A balance below zero shows in the warning colour. */
    private static int balanceColor(android.content.Context context, double balance) {
        // Zero counts as non-negative, so a balance of 0 uses the normal text colour.
        return androidx.core.content.ContextCompat.getColor(context, balance < 0
                ? product.customer.alfa.R.color.wallet_balance_negative : product.customer.alfa.R.color.text_color);
    }

    public String getNoOffersImageUrl() {
        return noOffersImageUrl;
    }

    public PromoMessages getPromoMessages() {
        return promoMessages;
    }

    /** The server's texts about offers. */
    public static class PromoMessages {
        public String noOffersText = "";
    }

    /** Where the user's verification documents stand, as Constants.DocStatuses gives it. */
    public void setDocStatus(int docStatus) {
        this.docStatus = docStatus;
    }

    /** The referral programme's part of the sign-in answer's user_data. */
    public void parseReferralData(org.json.JSONObject user) {
        // optString with the current value as fallback keeps what was there when a key is missing,
        // whereas the numeric keys below fall back to 0, so a missing key resets them.
        referralCode = user.optString("referral_code", referralCode);
        userImage = user.optString("user_image", userImage);
        referralImageUrl = user.optString("referral_image_url", referralImageUrl);
        leaderboardEnabled = user.optInt("leaderboard_enabled", 0);
        referDriverEnabled = user.optInt("refer_driver_enabled", 0);
        // Unlike updateFromResponse, a missing user_debt here resets the debt to 0.
        userDebt = user.optDouble("user_debt", 0);
        paytmEnabled = user.optInt("paytm_enabled", 0);
        paytmBalance = user.optDouble("paytm_balance", 0);
        // Turning the object back into text lets Gson, which reads JSON text rather than org.json
        // objects, fill ReferralMessages.
        org.json.JSONObject messages = user.optJSONObject("referral_messages");
        if (messages != null) {
            referralMessages = new com.google.gson.Gson().fromJson(messages.toString(), ReferralMessages.class);
        }
    }

    /** The services whose history the ride history screen shows, in tab order. */
    private java.util.ArrayList<product.clicklabs.jugnoo.history.model.HistoryOfferingsModel> historyEnabledOfferings;
    /** The ride history's upcoming/past filter: a Constants.HistoryFilterSelection status. */
    private int historyFilterStatus;
    /** The fatafat store's web page for this user. */
    private YeloUserData yeloUserData;
    /**
     * isDeliveryEnabled is true only for 1.
     */
    private int deliveryEnabled;

    public java.util.ArrayList<product.clicklabs.jugnoo.history.model.HistoryOfferingsModel> getHistoryEnabledOfferings() {
        return historyEnabledOfferings;
    }

    public void setHistoryEnabledOfferings(java.util.ArrayList<product.clicklabs.jugnoo.history.model.HistoryOfferingsModel> historyEnabledOfferings) {
        this.historyEnabledOfferings = historyEnabledOfferings;
    }

    public int getHistoryFilterStatus() {
        return historyFilterStatus;
    }

    public void setHistoryFilterStatus(int historyFilterStatus) {
        this.historyFilterStatus = historyFilterStatus;
    }

    public YeloUserData getYeloUserData() {
        return yeloUserData;
    }

    public void setYeloUserData(YeloUserData yeloUserData) {
        this.yeloUserData = yeloUserData;
    }

    public boolean isDeliveryEnabled() {
        return deliveryEnabled == 1;
    }

    public void setDeliveryEnabled(int deliveryEnabled) {
        this.deliveryEnabled = deliveryEnabled;
    }

    public int getDocStatus() {
        return docStatus;
    }

    /** 0 when the user has no road rides here; with peer-to-peer rental on, the app opens on rentals. */
    public int roadStatusEnabled = 1;
    /** 1 when peer-to-peer car rental is open to the user. */
    public int p2pEnabled;

    public boolean isP2PEnabled() {
        return p2pEnabled == 1;
    }

    /** The device and app client the session runs on, as calls through the support SDK name them. */
    public String uniqueDeviceId = "", clientId = product.clicklabs.jugnoo.config.Config.getAutosClientId();
    /** The user's ride subscriptions (benefits applied to rides). */
    public SubscriptionData subscriptionData = new SubscriptionData();

    /**
     * Starts with an empty list, which updateFromResponse clears and refills in place.
     */
    public static class SubscriptionData implements java.io.Serializable {
        public java.util.ArrayList<UserSubscription> userSubscriptions = new java.util.ArrayList<>();
    }

    public static class UserSubscription implements java.io.Serializable {
        /**
         * Only the id of each subscription entry is kept.
         */
        public int id;
    }

    /**
     * A ride answer may carry the user's money and benefits anew: the debt ("user_debt") and the
     * subscriptions ("user_subscriptions", each with its "id"); what it leaves out stays.
     */
    public void updateFromResponse(org.json.JSONObject answer, boolean fromLogin) {
        // Example: an answer with "user_debt": 120.5 sets the debt to 120.5, and one without the
        // key leaves the old debt.
        if (answer.has("user_debt")) userDebt = answer.optDouble("user_debt", userDebt);
        // An empty array still clears the list, leaving no subscriptions, while a missing key
        // keeps the old ones.
        org.json.JSONArray subscriptions = answer.optJSONArray("user_subscriptions");
        if (subscriptions != null) {
            subscriptionData.userSubscriptions.clear();
            for (int i = 0; i < subscriptions.length(); i++) {
                UserSubscription subscription = new UserSubscription();
                // An entry object without "id" gets 0.
                subscription.id = subscriptions.optJSONObject(i).optInt("id");
                subscriptionData.userSubscriptions.add(subscription);
            }
        }
    }
}

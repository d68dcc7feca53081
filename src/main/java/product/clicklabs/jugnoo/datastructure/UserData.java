package product.clicklabs.jugnoo.datastructure;

/**
 * The signed-in user, as the server's sign-in answer gives it.
 */
public class UserData {

    public String accessToken, userName, phoneNo, userEmail;
    public int userId;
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

    public String referralCode = "", userImage = "", referralImageUrl = "";
    public int leaderboardEnabled, referDriverEnabled;
    /** What the user owes from earlier rides; some calls are refused until it is settled. */
    public double userDebt;
    public ReferralMessages referralMessages = new ReferralMessages();
    private int paytmEnabled, docStatus;
    private double paytmBalance;

    /** The picture the referral screens show for the programme. */
    public String getLogoImageUrl() {
        return referralImageUrl;
    }

    /** 1 when a Paytm wallet is linked to the account. */
    public int getPaytmEnabled() {
        return paytmEnabled;
    }

    public String getPaytmBalanceStr() {
        return new java.text.DecimalFormat("0.##").format(paytmBalance);
    }

    /** The balance in red when it is negative, otherwise in the text colour. */
    public int getPaytmBalanceColor(android.content.Context context) {
        return androidx.core.content.ContextCompat.getColor(context,
                paytmBalance < 0 ? product.customer.alfa.R.color.red : product.customer.alfa.R.color.text_color);
    }

    /** Where the user's verification documents stand, as Constants.DocStatuses gives it. */
    public void setDocStatus(int docStatus) {
        this.docStatus = docStatus;
    }

    /** The referral programme's part of the sign-in answer's user_data. */
    public void parseReferralData(org.json.JSONObject user) {
        referralCode = user.optString("referral_code", referralCode);
        userImage = user.optString("user_image", userImage);
        referralImageUrl = user.optString("referral_image_url", referralImageUrl);
        leaderboardEnabled = user.optInt("leaderboard_enabled", 0);
        referDriverEnabled = user.optInt("refer_driver_enabled", 0);
        userDebt = user.optDouble("user_debt", 0);
        paytmEnabled = user.optInt("paytm_enabled", 0);
        paytmBalance = user.optDouble("paytm_balance", 0);
        org.json.JSONObject messages = user.optJSONObject("referral_messages");
        if (messages != null) {
            referralMessages = new com.google.gson.Gson().fromJson(messages.toString(), ReferralMessages.class);
        }
    }
}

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

    /** The currency the user pays in, as a code ("INR"). */
    public String currency = "INR";
    /** Which rides the history shows: a Constants.HistoryFilterSelection status. */
    private int historyFilterStatus;

    public String getCurrency() {
        return currency;
    }

    /** Extra parameters the app adds to its directions requests; none by default. */
    public String getDirectionsParam() {
        return "";
    }

    public int getHistoryFilterStatus() {
        return historyFilterStatus;
    }

    public void setHistoryFilterStatus(int historyFilterStatus) {
        this.historyFilterStatus = historyFilterStatus;
    }
}

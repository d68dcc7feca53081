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

    /** The services whose history the ride history screen shows, in tab order. */
    private java.util.ArrayList<product.clicklabs.jugnoo.history.model.HistoryOfferingsModel> historyEnabledOfferings;
    /** The ride history's upcoming/past filter: a Constants.HistoryFilterSelection status. */
    private int historyFilterStatus;
    /** The fatafat store's web page for this user. */
    private YeloUserData yeloUserData;
    private int deliveryEnabled;
    /** The user's verification documents, as a Constants.DocStatuses status. */
    private int docStatus;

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

    public void setDocStatus(int docStatus) {
        this.docStatus = docStatus;
    }
}

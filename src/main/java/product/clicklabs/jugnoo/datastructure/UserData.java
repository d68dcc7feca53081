package product.clicklabs.jugnoo.datastructure;

/**
 * The signed-in user, as the server's sign-in answer gives it.
 */
public class UserData {

    public String accessToken, userName, phoneNo, userEmail;
    public int userId;
    /** 1 when deliveries open in the delivery customer app, else in the menus app. */
    public int appType;
    /** The currency of the user's area. */
    public String currency;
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

    public static class FreeRidesConfig implements java.io.Serializable {
        public boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}

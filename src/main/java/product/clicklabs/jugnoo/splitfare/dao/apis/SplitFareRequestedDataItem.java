/*
 * Gson model of one split-fare invitation. It has only getters, so its values come from parsing
 * alone.
 */
package product.clicklabs.jugnoo.splitfare.dao.apis;

import com.google.gson.annotations.SerializedName;

/**
 * A rider asked to share a ride's fare: the number invited, the answer so far, and the ride and
 * user the request names.
 */
public class SplitFareRequestedDataItem {

    @SerializedName("phone_no")
    private String phoneNo;
    /**
     * A primitive int, so a missing key reads as 0, which is the code that splitFareSharedStatus
     * gives PENDING.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("engagement_id")
    private String engagementId;
    @SerializedName("user_id")
    private String userId;

    public String getPhoneNo() {
        return phoneNo;
    }

    public int getStatus() {
        return status;
    }

    public String getEngagementId() {
        return engagementId;
    }

    public String getUserId() {
        return userId;
    }
}

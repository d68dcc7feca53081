/*
 * Carries a push's payload as Gson reads it from the message, engagement_id and user_id keys.
 * There is no setter or constructor argument, and a key the push lacks leaves its getter returning
 * null.
 */
package product.clicklabs.jugnoo.splitfare.dao.pushes;

import com.google.gson.annotations.SerializedName;

/**
 * A push asking this rider to share another rider's fare: its text, the ride and the rider who
 * asked.
 */
public class SplitFarePushRequest {

    @SerializedName("message")
    private String message;
    @SerializedName("engagement_id")
    private String engagementId;
    @SerializedName("user_id")
    private String userId;

    public String getMessage() {
        return message;
    }

    public String getEngagementId() {
        return engagementId;
    }

    public String getUserId() {
        return userId;
    }
}

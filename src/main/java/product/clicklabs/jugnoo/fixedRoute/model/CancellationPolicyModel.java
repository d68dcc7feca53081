/*
 * Reads the refund rules from the "policies" key; getPolicies returns an empty list rather than
 * null when the key is missing, so callers can loop over it without a null check.
 */
package product.clicklabs.jugnoo.fixedRoute.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shuttle journey's cancellation policy: each rule gives the share of the fare refunded when the
 * booking is cancelled at least so many minutes before the journey.
 */
public class CancellationPolicyModel extends FeedCommonResponse implements Serializable {

    @SerializedName("policies")
    private List<Policy> policies;

    public List<Policy> getPolicies() {
        return policies == null ? new ArrayList<>() : policies;
    }

    /**
     * One rule holds a whole number of minutes and a whole-number percent; for example, 60 with 50
     * gives half the fare back for a cancellation at least an hour before.
     */
    public static class Policy implements Serializable {
        @SerializedName("minutes_before")
        private int minutesBefore;
        @SerializedName("refund_percent")
        private int refundPercent;

        public int getMinutesBefore() {
            return minutesBefore;
        }

        public int getRefundPercent() {
            return refundPercent;
        }
    }
}

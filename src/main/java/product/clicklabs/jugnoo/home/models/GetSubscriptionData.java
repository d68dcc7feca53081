/*
 * Gson model of the plans answer. subscribed is a primitive int, so a missing key reads as 0, not
 * subscribed. data stays null when its key is absent.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.List;

/**
 * The full-time partnership's plans, and whether the user has one already (subscribed is 1).
 */
public class GetSubscriptionData extends FeedCommonResponse {

    @SerializedName("subscribed")
    private int subscribed;
    @SerializedName("data")
    private List<Subscription> data;

    public int getSubscribed() {
        return subscribed;
    }

    public List<Subscription> getData() {
        return data;
    }

    public static class Subscription {
        /**
         * The plan id is boxed and may be null; the amount is kept as the text the server sends.
         */
        @SerializedName("id")
        private Integer id;
        @SerializedName("amount")
        private String amount;

        public Integer getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }
    }
}

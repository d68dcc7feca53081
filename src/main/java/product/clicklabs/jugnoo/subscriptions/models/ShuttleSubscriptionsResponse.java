/*
 * Both getters replace a missing list with a fresh empty one, so the tabs can test isEmpty and
 * build adapters without null checks. The empty list is not stored, so adding to it changes
 * nothing the next call returns.
 */
package product.clicklabs.jugnoo.subscriptions.models;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

/** The user's shuttle passes and the plans on sale. */
public class ShuttleSubscriptionsResponse extends FeedCommonResponse {

    @SerializedName("active_subscriptions")
    private ArrayList<ShuttleSubscriptionsModel> activeSubscriptions;
    @SerializedName("subscriptions")
    private ArrayList<ShuttleSubscriptionsModel> subscriptions;

    public ArrayList<ShuttleSubscriptionsModel> getActiveSubscriptions() {
        return activeSubscriptions == null ? new ArrayList<>() : activeSubscriptions;
    }

    public ArrayList<ShuttleSubscriptionsModel> getSubscriptions() {
        return subscriptions == null ? new ArrayList<>() : subscriptions;
    }
}

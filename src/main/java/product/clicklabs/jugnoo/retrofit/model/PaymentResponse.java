/*
 * Holds a payment reply that Gson fills from the server's JSON. It adds a status code and an
 * amount to what FeedCommonResponse carries, and it has no setters.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer of a payment started for a ride: its status (1 paid) and the amount asked.
 */
public class PaymentResponse extends FeedCommonResponse {

    @SerializedName("payment_status")
    private int paymentStatus;
    @SerializedName("amount")
    private double amount;

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public double getAmount() {
        return amount;
    }
}

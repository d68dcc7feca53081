/*
 * Gson model of the partnership purchase answer. The common response fields come from
 * FeedCommonResponse, and the payload sits under data. There are only getters, so deserialization
 * alone fills the objects. Every field is boxed or a reference except the Razorpay amount, so an
 * absent key reads as null; that amount reads as 0 instead.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The answer to a partnership payment: the order, and what the chosen payment service needs to
 * take the payment (Paytm's order and token, or Razorpay's order), or, when the payment was
 * taken at once, the partner id given.
 */
public class BuySubscriptionData extends FeedCommonResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Boxed, so an absent order id stays null instead of 0; unboxing it into an int would
         * throw.
         */
        @SerializedName("order_id")
        private Integer orderId;
        @SerializedName("payment_object")
        private PaymentObject paymentObject;
        @SerializedName("razorpay_payment_object")
        private RazorpayPaymentObject razorpayPaymentObject;
        @SerializedName("partner_id")
        private Integer partnerId;

        public Integer getOrderId() {
            return orderId;
        }

        public PaymentObject getPaymentObject() {
            return paymentObject;
        }

        public RazorpayPaymentObject getRazorpayPaymentObject() {
            return razorpayPaymentObject;
        }

        public Integer getPartnerId() {
            return partnerId;
        }
    }

    /** Paytm's order: its id, the transaction token and the amount. */
    public static class PaymentObject {
        /**
         * This order id is a String, unlike the Integer one that Data reads from the same key.
         */
        @SerializedName("order_id")
        private String orderId;
        @SerializedName("txn_token")
        private String txnToken;
        /**
         * The amount arrives here as text, while Razorpay's is a number.
         */
        @SerializedName("amount")
        private String amount;

        public String getOrderId() {
            return orderId;
        }

        public String getTxnToken() {
            return txnToken;
        }

        public String getAmount() {
            return amount;
        }
    }

    /** Razorpay's order for the payment. */
    public static class RazorpayPaymentObject {
        @SerializedName("auth_order_id")
        private String authOrderId;
        /**
         * Primitive, so a missing amount reads as 0.
         */
        @SerializedName("amount")
        private double amount;
        @SerializedName("currency")
        private String currency;

        public String getAuthOrderId() {
            return authOrderId;
        }

        public double getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }
    }
}

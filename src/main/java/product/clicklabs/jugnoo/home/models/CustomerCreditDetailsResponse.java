/*
 * Gson model of the credit-details answer that ReferralEarningsFragment reads for the currency,
 * the withdrawable balance, the tiles and whether any transactions exist. The amounts are
 * primitive doubles, so missing keys give 0. Lists and strings stay null when absent, so callers
 * must handle null lists.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.adapters.EarningTile;

/**
 * The credits the user earned on the users they referred, the total, what is left to transfer
 * to the bank, and the earnings screen's tiles.
 */
public class CustomerCreditDetailsResponse extends FeedCommonResponse {

    @SerializedName("transactions")
    private ArrayList<CreditTransaction> transactions;
    @SerializedName("total_payout_credits_inr")
    private double totalPayoutCreditsInr;
    /**
     * The amount the transfer button and the transfer dialog check against. A missing key gives 0,
     * which keeps the button disabled.
     */
    @SerializedName("withdrawable_balance")
    private double withdrawableBalance;
    @SerializedName("currency")
    private String currency;
    @SerializedName("earning_tiles")
    private ArrayList<EarningTile> earningTiles;

    public ArrayList<CreditTransaction> getTransactions() {
        return transactions;
    }

    public double getTotalPayoutCreditsInr() {
        return totalPayoutCreditsInr;
    }

    public double getWithdrawableBalance() {
        return withdrawableBalance;
    }

    public String getCurrency() {
        return currency;
    }

    public ArrayList<EarningTile> getEarningTiles() {
        return earningTiles;
    }

    /** A referred user and what the user earned on them. */
    public static class CreditTransaction {
        @SerializedName("user_name")
        private String userName;
        @SerializedName("phone_no")
        private String phoneNo;
        @SerializedName("rides_count")
        private int ridesCount;
        @SerializedName("currency")
        private String currency;
        @SerializedName("amount")
        private double amount;
        @SerializedName("image")
        private String image;
        /**
         * Boxed, so a credit without a rate can be told apart and falls back in
         * getUsdToInrOrDefault.
         */
        @SerializedName("usd_to_inr")
        private Double usdToInr;

        public String getUserName() {
            return userName;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public int getRidesCount() {
            return ridesCount;
        }

        public String getCurrency() {
            return currency;
        }

        public double getAmount() {
            return amount;
        }

        public String getImage() {
            return image;
        }

        /** The conversion rate of this credit, or the session's when the credit has none. */
        public double getUsdToInrOrDefault() {
            // Reads Data.maxUsdToInrConversion at call time, so the fallback is whatever that
            // static holds then. A credit with usd_to_inr 82.5 returns 82.5; one without it
            // returns the static's current value.
            return usdToInr != null ? usdToInr : Data.maxUsdToInrConversion;
        }
    }
}

/*
 * Holds the referral answer as Gson fills it. The two lists and three totals are nullable and stay
 * null when their keys are absent.
 */
package product.clicklabs.jugnoo.promotion.models

import com.google.gson.annotations.SerializedName

/**
 * The user's referrals: who signed up with their code, the credits earned, and the totals.
 */
class ReferralTxnData {
    @SerializedName("referral_users")
    val referralUsers: List<ReferralUser>? = null
    @SerializedName("referral_txns")
    val referralTxns: List<ReferralTxn>? = null
    /**
     * A count, but parsed as a Double like the amounts, so 3 arrives as 3.0.
     */
    @SerializedName("referrals_count")
    val referralsCount: Double? = null
    /**
     * Null, not 0, when the key is missing, so callers must choose a default.
     */
    @SerializedName("referral_earned_total")
    val referralEarnedTotal: Double? = null
    @SerializedName("referral_earned_today")
    val referralEarnedToday: Double? = null

    /** A user who signed up with the code. */
    class ReferralUser {
        @SerializedName("user_name")
        val userName: String? = null
        @SerializedName("phone_no")
        val phoneNo: String? = null
        @SerializedName("date")
        val date: String? = null
    }

    /** A credit earned on a referred user; todayFlag is 1 for today's. */
    class ReferralTxn {
        @SerializedName("user_name")
        val userName: String? = null
        @SerializedName("amount")
        val amount: Double? = null
        @SerializedName("date")
        val date: String? = null
        /**
         * Null when the key is absent, which neither equals 1 nor means 0.
         */
        @SerializedName("today_flag")
        val todayFlag: Int? = null
    }
}

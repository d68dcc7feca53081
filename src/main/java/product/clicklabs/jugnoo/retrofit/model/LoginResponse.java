/*
 * Gson picks out only the flag, message, error and referral data. flag is boxed, so it is null
 * rather than 0 when the key is missing.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to the sign-in calls; the screens read the rest from the raw JSON.
 */
public class LoginResponse {

    @SerializedName("flag")
    private Integer flag;
    @SerializedName("message")
    private String message;
    @SerializedName("error")
    private String error;
    /**
     * Null when the reply has no referral data; applied reads 0 when its key is missing.
     */
    @SerializedName("referral_data")
    public ReferralData referralData;

    /** Whether the referral code the user came with was applied at sign-up. */
    public static class ReferralData {
        @SerializedName("applied")
        public int applied;
    }

    public Integer getFlag() {
        return flag;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}

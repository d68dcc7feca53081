/*
 * Holds the order answer's referral pop-up as Gson reads it from the referral_popup_content key;
 * it is null when the answer has none.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to an order; the app reads its referral pop-up.
 */
public class PlaceOrderResponse implements java.io.Serializable {

    @SerializedName("referral_popup_content")
    private ReferralPopupContent referralPopupContent;

    public ReferralPopupContent getReferralPopupContent() {
        return referralPopupContent;
    }

    public void setReferralPopupContent(ReferralPopupContent referralPopupContent) {
        this.referralPopupContent = referralPopupContent;
    }

    /** What the referral pop-up after an order shows. */
    public static class ReferralPopupContent implements java.io.Serializable {
        /**
         * Each field is null when its key is missing from the answer.
         */
        @SerializedName("text") public String text;
        @SerializedName("button_text") public String buttonText;
        @SerializedName("image_url") public String imageUrl;
    }
}

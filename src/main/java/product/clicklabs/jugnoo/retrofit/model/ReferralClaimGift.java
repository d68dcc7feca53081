/*
 * Gson model of a referral gift reply, adding sender, detail text, button label and image link to
 * the fields FeedCommonResponse holds. It has only getters, so its values come from parsing alone,
 * and any absent key reads as null.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

/**
 * The gift a referral link offers: who sends it, what it is, and the claim button's text.
 */
public class ReferralClaimGift extends FeedCommonResponse {

    @SerializedName("gift_from")
    private String giftFrom;
    @SerializedName("gift_detail")
    private String giftDetail;
    @SerializedName("button_text")
    private String buttonText;
    @SerializedName("image_url")
    private String imageUrl;

    public String getGiftFrom() {
        return giftFrom;
    }

    public String getGiftDetail() {
        return giftDetail;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

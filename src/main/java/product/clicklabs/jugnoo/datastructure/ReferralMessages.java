/*
 * Gson fills these fields from the "referral_messages" object of the sign-in answer, as
 * UserData.parseReferralData does, by the keys in @SerializedName. Text fields start as empty
 * strings, so a missing key leaves "" rather than null, though an explicit JSON null still sets
 * null. The counts and earnings are doubles with setters, so the referral screen can overwrite
 * them after its own call.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.MediaInfo;

/**
 * The referral programme's texts and the user's referral totals, as the sign-in answer gives
 * them; the totals are kept up to date by the referral screen.
 */
public class ReferralMessages {

    @SerializedName("referral_short_message")
    public String referralShortMessage = "";
    /** The programme's full terms, plain text or HTML. */
    @SerializedName("referral_message")
    public String referralMessage = "";
    /** The text shared with a referral link; {{{referral_code}}} and {{{link}}} are filled in. */
    @SerializedName("referral_sharing_message")
    public String referralSharingMessage = "";
    @SerializedName("referral_email_subject")
    public String referralEmailSubject = "";
    @SerializedName("referral_info")
    public String info = "";
    @SerializedName("fb_share_caption")
    public String fbShareCaption = "";
    /**
     * isReferralDataEnabled is true only for 1; a missing key (0) or any other value gives false.
     */
    @SerializedName("referral_data_enabled")
    private int referralDataEnabled;
    /**
     * An empty list when the key is absent.
     */
    @SerializedName("media_infos")
    private ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
    @SerializedName("referrals_count")
    private double referralsCount;
    @SerializedName("referral_earned_total")
    private double referralEarnedTotal;
    @SerializedName("referral_earned_today")
    private double referralEarnedToday;

    /** The same terms as referralMessage, under the name the newer referral screen reads. */
    public String getReferralDetails() {
        return referralMessage;
    }

    public boolean isReferralDataEnabled() {
        return referralDataEnabled == 1;
    }

    public ArrayList<MediaInfo> getMediaInfos() {
        return mediaInfos;
    }

    public double getReferralsCount() {
        return referralsCount;
    }

    public void setReferralsCount(double referralsCount) {
        this.referralsCount = referralsCount;
    }

    public double getReferralEarnedTotal() {
        return referralEarnedTotal;
    }

    public void setReferralEarnedTotal(double referralEarnedTotal) {
        this.referralEarnedTotal = referralEarnedTotal;
    }

    public double getReferralEarnedToday() {
        return referralEarnedToday;
    }

    public void setReferralEarnedToday(double referralEarnedToday) {
        this.referralEarnedToday = referralEarnedToday;
    }
}

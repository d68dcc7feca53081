/*
 * Serializable Gson model of the home screen's partner banner, so it can be put in a Bundle or
 * Intent. Besides the banner image and its link, it carries two banner lists that start empty and
 * are replaced, not merged, by setBanners. The setters let code build or change the object outside
 * deserialization.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;

/**
 * The partner programme's banner of the home screen.
 */
public class PartnerData implements java.io.Serializable {

    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("url")
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Initialized empty, so a missing key gives an empty list. setBanners, however, stores
     * whatever it is given, null included.
     */
    @SerializedName("partner_todo_banners")
    private java.util.List<Banner> partnerTodoBanners = new java.util.ArrayList<>();
    @SerializedName("partner_benefit_banners")
    private java.util.List<Banner> partnerBenefitBanners = new java.util.ArrayList<>();

    /** What a full-time partner does, a banner each. */
    public java.util.List<Banner> getPartnerTodoBanners() {
        return partnerTodoBanners;
    }

    /** What the programme does for a full-time partner, a banner each. */
    public java.util.List<Banner> getPartnerBenefitBanners() {
        return partnerBenefitBanners;
    }

    public void setBanners(java.util.List<Banner> todoBanners, java.util.List<Banner> benefitBanners) {
        // The lists are stored as given, not copied, so later changes the caller makes to them
        // show through here.
        this.partnerTodoBanners = todoBanners;
        this.partnerBenefitBanners = benefitBanners;
    }

    /** A picture with its video. */
    public static class Banner implements java.io.Serializable {
        @SerializedName("banner_image")
        private String bannerImage;
        @SerializedName("banner_video")
        private String bannerVideo;

        public String getBannerImage() {
            return bannerImage;
        }

        public String getBannerVideo() {
            return bannerVideo;
        }
    }
}

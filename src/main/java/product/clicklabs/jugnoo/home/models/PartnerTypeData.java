/*
 * Serializable Gson model holding a video and an image reference for each of the two partner
 * types. All four start as empty strings, so a missing key reads as empty, not null. There are no
 * setters, so only deserialization fills them.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;

/**
 * The partner programme's two ways to partner, full time and part time: a video and a picture
 * each.
 */
public class PartnerTypeData implements java.io.Serializable {

    @SerializedName("full_time_partner_video")
    private String fullTimePartnerVideo = "";
    @SerializedName("part_time_partner_video")
    private String partTimePartnerVideo = "";
    @SerializedName("full_time_image_url")
    private String fullTimeImageUrl = "";
    @SerializedName("part_time_image_url")
    private String partTimeImageUrl = "";

    public String getFullTimePartnerVideo() {
        return fullTimePartnerVideo;
    }

    public String getPartTimePartnerVideo() {
        return partTimePartnerVideo;
    }

    public String getFullTimeImageUrl() {
        return fullTimeImageUrl;
    }

    public String getPartTimeImageUrl() {
        return partTimeImageUrl;
    }
}

/*
 * Gson fills the two links from the reply, and either one reads null when its key is missing, so a
 * picture with no video has a null videoUrl.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A picture, with an optional video, that the referral screens page through.
 */
public class MediaInfo implements java.io.Serializable {

    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("video_url")
    private String videoUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}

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

}

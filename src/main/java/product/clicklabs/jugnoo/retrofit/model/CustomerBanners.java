/*
 * Holds one home banner as Gson reads it, with a getter and a setter for each field, so code can
 * change a parsed banner in place.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A banner of the home screen: a picture that opens a video, a page or a place in the app.
 */
public class CustomerBanners implements java.io.Serializable {

    @SerializedName("image_url")
    private String imageUrl;
    /**
     * An Integer, so a banner without a type keeps null here rather than 0.
     */
    @SerializedName("type")
    private Integer type;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    /**
     * A primitive int, so a missing deep_index reads as 0, unlike type, which stays null.
     */
    @SerializedName("deep_index")
    private int deepIndex;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * May return null, so unboxing it into an int throws when the key was absent.
     */
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDeepIndex() {
        return deepIndex;
    }

    public void setDeepIndex(int deepIndex) {
        this.deepIndex = deepIndex;
    }

}

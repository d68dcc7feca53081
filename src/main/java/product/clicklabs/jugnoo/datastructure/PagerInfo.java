/*
 * A Gson model: each field is filled from the JSON key in its @SerializedName, and a missing key
 * leaves that field null. The setters let code build or change a page by hand, and Serializable
 * lets pages be passed between screens.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * A page of the tutorial pager: a picture and its text.
 */
public class PagerInfo implements java.io.Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("image_url")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}

/*
 * Holds the url given to the constructor or read by Gson from the "url" key; there is no setter,
 * so the page stays as it was made.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * The user's account at the fatafat store: the page its web screen opens.
 */
public class YeloUserData {

    @SerializedName("url")
    private String url;

    public YeloUserData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

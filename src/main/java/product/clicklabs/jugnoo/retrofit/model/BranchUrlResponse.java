/*
 * Holds the url key of the answer as Gson fills it; getUrl gives null when the key is missing.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * The link service's answer: the link made.
 */
public class BranchUrlResponse {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}

/*
 * Gson model of a document reply that lists the document's image links after a change. The list is
 * null when the reply omits images.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

/**
 * A document's images after one was uploaded or deleted.
 */
public class UploadDocumentResponse extends FeedCommonResponse {

    @SerializedName("images")
    private ArrayList<String> images;

    public ArrayList<String> getImages() {
        return images;
    }
}

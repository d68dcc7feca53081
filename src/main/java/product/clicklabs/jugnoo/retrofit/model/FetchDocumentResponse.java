/*
 * Gson fills the document list from the reply, and the getter never returns null.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

import java.util.ArrayList;

/**
 * The user's verification documents (of the type asked for, or all).
 */
public class FetchDocumentResponse extends FeedCommonResponse {

    @SerializedName("documents")
    private ArrayList<DocumentData> documentDataList;

    /**
     * A missing list yields a new empty list on each call, so items added to it are not kept.
     */
    public ArrayList<DocumentData> getDocumentDataList() {
        return documentDataList == null ? new ArrayList<>() : documentDataList;
    }
}

/*
 * Carries what the link call sends as its JSON body. Gson writes the three fields under the names
 * given, and they are set only through the constructor.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * A link asked of the link service: the data the link carries and the key it is made with.
 */
public class BranchUrlRequest {

    @SerializedName("data")
    private final HashMap<String, String> data;
    @SerializedName("branch_key")
    private final String branchKey;
    @SerializedName("branch_secret")
    private final String branchSecret;

    /**
     * The map is kept as passed, not copied, so later changes to it still show in the body.
     */
    public BranchUrlRequest(HashMap<String, String> data, String branchKey, String branchSecret) {
        this.data = data;
        this.branchKey = branchKey;
        this.branchSecret = branchSecret;
    }
}

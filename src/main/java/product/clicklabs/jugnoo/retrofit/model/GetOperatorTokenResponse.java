/*
 * Gson reads the operator token out of the reply alongside the common response fields; the getter
 * returns null when the key is missing.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.feed.models.FeedCommonResponse;

public class GetOperatorTokenResponse extends FeedCommonResponse {

    @SerializedName("operator_token")
    private String operatorToken;

    public String getOperatorToken() {
        return operatorToken;
    }
}

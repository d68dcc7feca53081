/*
 * Declares the one link call. A BranchUrlRequest is sent as the JSON body, and the answer arrives
 * asynchronously, parsed into BranchUrlResponse.
 */
package product.clicklabs.jugnoo.retrofit;

import product.clicklabs.jugnoo.retrofit.model.BranchUrlRequest;
import product.clicklabs.jugnoo.retrofit.model.BranchUrlResponse;
import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The link service that makes referral links for the driver referral's own link key.
 */
public interface BranchApiService {

    @POST("/v1/url")
    void generateBranchUrl(@Body BranchUrlRequest request, Callback<BranchUrlResponse> callback);
}

/*
 * Holds the access token and engagement id that name the requested ride to accept, and Gson
 * serializes them as access_token and engagement_id. Equality, hashing and the string form all
 * cover both fields, so two requests with the same token and engagement compare equal.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AcceptRequestedRideRequest(
    pAccessToken: String,
    pEngagementId: String
) : Serializable {
    @SerializedName("access_token")
    private var pAccessToken: String = pAccessToken
    @SerializedName("engagement_id")
    private var pEngagementId: String = pEngagementId
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AcceptRequestedRideRequest) return false
        
        if (pAccessToken != other.pAccessToken) return false
        if (pEngagementId != other.pEngagementId) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var result = pAccessToken.hashCode()
        // Combines the fields with the usual multiplier of 31, so swapping the token and id values
        // gives a different hash.
        result = 31 * result + pEngagementId.hashCode()
        return result
    }
    
    override fun toString(): String {
        return "AcceptRequestedRideRequest(pAccessToken=$pAccessToken, pEngagementId=$pEngagementId)"
    }
    
    
}

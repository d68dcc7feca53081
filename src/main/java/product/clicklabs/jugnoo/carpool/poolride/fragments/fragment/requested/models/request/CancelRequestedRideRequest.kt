/*
 * Holds the access token and engagement id that name the requested ride to cancel, and Gson writes
 * them as access_token and engagement_id. equals and hashCode compare both fields, so duplicate
 * cancel requests for the same engagement and token are equal.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CancelRequestedRideRequest(
    pAccessToken: String,
    pEngagementId: String
) : Serializable {
    @SerializedName("access_token")
    private var pAccessToken: String = pAccessToken
    @SerializedName("engagement_id")
    private var pEngagementId: String = pEngagementId
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CancelRequestedRideRequest) return false
        
        if (pAccessToken != other.pAccessToken) return false
        if (pEngagementId != other.pEngagementId) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        var result = pAccessToken.hashCode()
        // Both fields are non-null, so no null guard is needed before hashing, unlike
        // RequestedRideRequest.
        result = 31 * result + pEngagementId.hashCode()
        return result
    }
    
    override fun toString(): String {
        return "CancelRequestedRideRequest(pAccessToken=$pAccessToken, pEngagementId=$pEngagementId)"
    }
    
    
}

/*
 * Body for fetching requested rides, which Gson writes as access_token, locale and show_requested.
 * Callers usually supply only the token: the locale defaults to the app language read when the
 * object is built, and show_requested defaults to 1. Equality and hashing cover all three fields.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.utils.LocaleHelper

class RequestedRideRequest(
    @Expose @SerializedName("access_token")
    private var pAccessToken: String? = null,
    @Expose @SerializedName("locale")
    private var pLocale: String = LocaleHelper.getLanguage(MyApplication.getInstance()),
    @Expose @SerializedName("show_requested")
    private var showRequested: Int? = 1
) : Serializable {
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RequestedRideRequest) return false
        
        if (pAccessToken != other.pAccessToken) return false
        if (pLocale != other.pLocale) return false
        if (showRequested != other.showRequested) return false
        
        return true
    }
    
    override fun hashCode(): Int {
        // A null token or flag counts as 0, so two requests with null tokens and equal other
        // fields hash alike.
        var result = pAccessToken?.hashCode() ?: 0
        result = 31 * result + pLocale.hashCode()
        result = 31 * result + (showRequested?.hashCode() ?: 0)
        return result
    }
    
    override fun toString(): String {
        return "RequestedRideRequest(pAccessToken=$pAccessToken, pLocale=$pLocale, showRequested=$showRequested)"
    }
    
    
}

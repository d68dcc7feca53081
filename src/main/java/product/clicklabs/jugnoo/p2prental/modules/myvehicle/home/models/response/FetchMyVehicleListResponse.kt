/*
 * Gson model for a vehicle-listing reply whose "data" array maps to a list of ListingItemResponse.
 * The constructor default for that list is empty. Equality, hash and text form use only this list
 * and ignore any fields inherited from FeedCommonResponse.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class FetchMyVehicleListResponse(
    @Expose
    @SerializedName("data")
    val mFetchMyVehicleListRespnse: ArrayList<ListingItemResponse> = ArrayList()
) : FeedCommonResponse() {

    /**
     * Two replies are equal when their lists hold equal items in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FetchMyVehicleListResponse) return false

        if (mFetchMyVehicleListRespnse != other.mFetchMyVehicleListRespnse) return false

        return true
    }

    override fun hashCode(): Int {
        return mFetchMyVehicleListRespnse.hashCode()
    }

    override fun toString(): String {
        return "FetchMyVehicleListResponse(mFetchMyVehicleListRespnse=$mFetchMyVehicleListRespnse)"
    }

}

/*
 * A request body that Gson serializes, carrying the engagement status, ride status filter and
 * start offset under snake_case JSON keys. Any of the three may be null.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.requests

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

class RentalHistoryRequest(
        @SerializedName("engagement_status") private var mEngagementStatus: Int?,
        @SerializedName("ride_status_filter") private var rideStatusFilter: String?,
        @SerializedName("start_from") private var offset: Int?
) : BaseApiRequest() {

    /**
     * Equality and the hash cover only these three fields, so two requests with the same values
     * match no matter what BaseApiRequest holds.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RentalHistoryRequest) return false

        if (mEngagementStatus != other.mEngagementStatus) return false
        if (rideStatusFilter != other.rideStatusFilter) return false
        if (offset != other.offset) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0 to the hash, which matches equals treating two nulls as equal.
        var result = mEngagementStatus?.hashCode() ?: 0
        result = 31 * result + (rideStatusFilter?.hashCode() ?: 0)
        result = 31 * result + (offset?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RentalHistoryRequest(mEngagementStatus=$mEngagementStatus, rideStatusFilter=$rideStatusFilter, offset=$offset)"
    }

}

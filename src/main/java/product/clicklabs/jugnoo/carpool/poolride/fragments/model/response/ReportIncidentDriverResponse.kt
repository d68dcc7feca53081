/*
 * Extends FeedCommonResponse with a private string, data, that drives equality and printing.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class ReportIncidentDriverResponse : FeedCommonResponse() {
    @SerializedName("")
    private var data = ""


    /**
     * Only data is compared, so inherited fields never make two replies differ; hashCode uses the
     * same string.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportIncidentDriverResponse) return false

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "ReportIncidentDriverResponse(pData=$data)"
    }
}

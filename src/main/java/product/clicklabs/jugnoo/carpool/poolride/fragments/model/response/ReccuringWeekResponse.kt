/*
 * Adds a single private string, data, to FeedCommonResponse; this string alone decides equality,
 * hash and text form.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class ReccuringWeekResponse : FeedCommonResponse(){

    @SerializedName("")
    private var data = ""


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReccuringWeekResponse) return false

        if (data != other.data) return false

        return true
    }

    /**
     * Equal data gives equal hashes, which keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "ReccuringWeekResponse(pData=$data)"
    }
}

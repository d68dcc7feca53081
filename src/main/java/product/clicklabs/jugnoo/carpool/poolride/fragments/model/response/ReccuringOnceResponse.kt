/*
 * A FeedCommonResponse subclass with one private string, data, which equals, hashCode and toString
 * all use.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class ReccuringOnceResponse : FeedCommonResponse() {

    @SerializedName("")
    private var data = ""


    /**
     * Inherited fields are not compared, so two replies with equal data are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReccuringOnceResponse) return false

        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "ReccuringOnceResponse(pData=$data)"
    }
}

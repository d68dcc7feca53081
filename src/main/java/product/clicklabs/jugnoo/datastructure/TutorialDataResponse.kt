/*
 * Gson response model that maps the "data" array to a list of PagerInfo, alongside the
 * FeedCommonResponse fields.
 */
package product.clicklabs.jugnoo.datastructure

import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class TutorialDataResponse : FeedCommonResponse() {

    @SerializedName("data")
    private var pagers: MutableList<PagerInfo>? = null

    /**
     * Returns null when the response carried no "data" key.
     */
    fun getPagers(): MutableList<PagerInfo>? {
        return pagers
    }
}

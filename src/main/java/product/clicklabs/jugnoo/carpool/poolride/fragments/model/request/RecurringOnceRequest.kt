package product.clicklabs.jugnoo.carpool.poolride.fragments.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * Repeats a past ride (its session) on each of the given start dates; isReturn 1 books its way
 * back, from its end to its start.
 */
class RecurringOnceRequest(@SerializedName("session_id") val sessionId: String,
                           @SerializedName("start_dates") val startDates: ArrayList<String>,
                           @SerializedName("is_return") val isReturn: Int = 0) : HomeUtil.DefaultParams(), Serializable

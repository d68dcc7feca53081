package product.clicklabs.jugnoo.carpool.poolride.fragments.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * Repeats a past ride (its session) on each of the given start dates.
 */
class RecurringOnceRequest(@SerializedName("session_id") val sessionId: String,
                           @SerializedName("start_dates") val startDates: ArrayList<String>) : HomeUtil.DefaultParams(), Serializable

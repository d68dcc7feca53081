package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * The filter of the ongoing-rides list: seats wanted, the drivers' gender (a CarPoolUtils.Gender
 * ordinal) and the rider's pickup and drop. Empty fields do not filter.
 */
class OnGoingRidesRequest(@SerializedName("seats") var seats: Int? = 1,
                          @SerializedName("gender") var gender: Int? = 0,
                          @SerializedName("pickup") var pickup: UserLocations? = null,
                          @SerializedName("drop") var drop: UserLocations? = null) : HomeUtil.DefaultParams(), Serializable

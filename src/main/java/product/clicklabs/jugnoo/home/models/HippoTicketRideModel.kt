/*
 * Carries user, reg_as, driver and engagement ids that Gson writes under snake_case keys. By
 * default Gson leaves out any id that is null.
 */
package product.clicklabs.jugnoo.home.models

import com.google.gson.annotations.SerializedName

class HippoTicketRideModel(@SerializedName("user_id") private val userId: Int?,
                           @SerializedName("reg_as") private val regAs: Int?,
                           @SerializedName("driver_id") private val driverId: Int?,
                           @SerializedName("engagement_id") private val engagementId: Int?)

/*
 * A request body that Gson writes with the keys model_id, color_id, vehicle_number, hide_phone_no,
 * allow_flexible_ride and user_preferences, the last three matching those read into
 * CarPreferencesResponse.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.home.HomeUtil

/**
 * Every field is private with no getter, so code outside the class cannot read them back, and
 * userPreferences must be non-null.
 */
class UpdatePref(@SerializedName("model_id") private val modelId: Int?,
                 @SerializedName("color_id") private val colorId: Int?,
                 @SerializedName("vehicle_number") private val vehicleNumber: String?,
                 @SerializedName("hide_phone_no") private val hidePhoneNumber: Int?,
                 @SerializedName("allow_flexible_ride") private val allowFlexibleRide: Int?,
                 @SerializedName("user_preferences") private val userPreferences: List<UserPreferences>) : HomeUtil.DefaultParams() {
}

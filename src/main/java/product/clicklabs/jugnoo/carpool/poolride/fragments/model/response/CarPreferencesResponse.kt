/*
 * Holds the car-preference reply on top of the FeedCommonResponse fields: the preference toggles,
 * the current vehicle, the model and color choices, and two integer flags. Gson fills it from
 * JSON, and the Parcelable code lets it move between components. The reading constructor must take
 * values in exactly the order writeToParcel gives them, so the two lists of reads and writes must
 * change together.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.mimevo.feed.models.FeedCommonResponse

class CarPreferencesResponse(@SerializedName("user_preferences") var userPreferences: ArrayList<UserPreferences>?,
                             @SerializedName("vehicle_info") val vehicleInfo: VehicleInfo?,
                             @SerializedName("available_models") val availableModels: List<AvailableModels>?,
                             @SerializedName("available_colors") val availableColors: List<AvailableColors>?,
                             @SerializedName("hide_phone_no") @Expose val hidePhoneNumber: Int?,
                             @SerializedName("allow_flexible_ride") @Expose val allowFlexibleRide: Int?) : FeedCommonResponse(), Parcelable {
    /**
     * Only these six values cross the parcel, because writeToParcel writes nothing inherited from
     * FeedCommonResponse.
     */
    constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UserPreferences.CREATOR),
            parcel.readParcelable(VehicleInfo::class.java.classLoader),
            parcel.createTypedArrayList(AvailableModels.CREATOR),
            parcel.createTypedArrayList(AvailableColors.CREATOR),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list is written as a marker that createTypedArrayList reads back as null, so a
        // missing list stays missing.
        parcel.writeTypedList(userPreferences)
        parcel.writeParcelable(vehicleInfo, flags)
        parcel.writeTypedList(availableModels)
        parcel.writeTypedList(availableColors)
        // Always write both ints so the reading constructor stays aligned
        parcel.writeInt(hidePhoneNumber ?: 0)
        parcel.writeInt(allowFlexibleRide ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarPreferencesResponse> {
        override fun createFromParcel(parcel: Parcel): CarPreferencesResponse {
            return CarPreferencesResponse(parcel)
        }

        override fun newArray(size: Int): Array<CarPreferencesResponse?> {
            return arrayOfNulls(size)
        }
    }
}

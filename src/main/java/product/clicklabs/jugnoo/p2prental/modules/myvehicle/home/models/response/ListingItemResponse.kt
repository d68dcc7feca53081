/*
 * Serializable Gson model for one vehicle in the listing, holding its image, model, brand, session
 * id, verification status, vehicle id and a mutable status. Equality and hashing cover all seven
 * fields, so two items match only when every field matches. isSessionValid turns the session id
 * into a 1/0 flag.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ListingItemResponse(
    @Expose
    @SerializedName("image")
    val vehicleImage: String? = "",

    @Expose
    @SerializedName("model_name")
    val modelName: String? = "",

    @Expose
    @SerializedName("session_id")
    val sessionId: String? = "",

    @Expose
    @SerializedName("verification_status")
    val verificationStatus: Int? = 0,

    @Expose
    @SerializedName("vehicle_id")
    val vehicleId: Int? = 0,

    @Expose
    @SerializedName("status")
    var currentStatus: Int = 0,

    @Expose
    @SerializedName("brand")
    val brand: String? = ""
) : Serializable {

    // 1 when a non-empty session id other than "0" is present, else 0
    fun isSessionValid(): Int {
        // For example, "abc" gives 1, while null, "" and "0" all give 0.
        return if (!sessionId.isNullOrEmpty() && (!sessionId.equals("0", true))) 1 else 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ListingItemResponse) return false

        if (vehicleImage != other.vehicleImage) return false
        if (modelName != other.modelName) return false
        if (sessionId != other.sessionId) return false
        if (verificationStatus != other.verificationStatus) return false
        if (vehicleId != other.vehicleId) return false
        // currentStatus is the only var here, so updating it changes both the equality and the
        // hash of an item that is already stored.
        if (currentStatus != other.currentStatus) return false
        if (brand != other.brand) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with multiplier 31 in the same order as equals, with null fields
        // counting as 0; currentStatus is a non-null Int, so its raw value is added.
        var result = vehicleImage?.hashCode() ?: 0
        result = 31 * result + (modelName?.hashCode() ?: 0)
        result = 31 * result + (sessionId?.hashCode() ?: 0)
        result = 31 * result + (verificationStatus?.hashCode() ?: 0)
        result = 31 * result + (vehicleId?.hashCode() ?: 0)
        result = 31 * result + currentStatus
        result = 31 * result + (brand?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ListingItemResponse(mVehicleImg=$vehicleImage, mModelName=$modelName, mSessionId=$sessionId, mVerificationStatus=$verificationStatus, mVehicleId=$vehicleId, currentStatus=$currentStatus, mBrand=$brand)"
    }

}

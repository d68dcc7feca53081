/*
 * A vehicle model choice that Gson fills from "id", "model_name" and "brand" and that can pass
 * through a Parcel. In a SearchDataModel list it is labelled by its brand, uses view type 0, and
 * reports false for both isEnabled and isHidden.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AvailableModels (
        @SerializedName("id") var modelId: Int?,
        @SerializedName("model_name") var modelName: String?,
        @SerializedName("brand") var brand: String?): SearchDataModel(), Serializable, Parcelable{

    // The brand also serves as the model name here
    constructor(id: Int, brand: String):this(id, brand,brand){
        this.modelId = id
        this.modelName = brand
        this.brand = brand
    }

    /**
     * Reads the id, then the model name, then the brand, in the order writeToParcel writes them;
     * swapping the two strings would swap the fields after a round trip.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(),parcel.readString())

    override fun getViewType(): Int {
        return 0
    }

    override fun getDisplayText(): String {
        // The label is the brand, not modelName, and brand must be non-null.
        return brand!!
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun isHidden(): Boolean {
        return false
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // modelId must be set before parceling, or the non-null assertion throws.
        parcel.writeInt(modelId!!)
        parcel.writeString(modelName)
        parcel.writeString(brand)
    }

    companion object CREATOR : Parcelable.Creator<AvailableModels> {
        override fun createFromParcel(parcel: Parcel): AvailableModels {
            return AvailableModels(parcel)
        }

        override fun newArray(size: Int): Array<AvailableModels?> {
            return arrayOfNulls(size)
        }
    }
}

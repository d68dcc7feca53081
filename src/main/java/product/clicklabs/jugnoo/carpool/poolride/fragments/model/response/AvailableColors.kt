/*
 * A vehicle color choice that Gson builds from the "id" and "color" keys and that can move between
 * Android components as a Parcelable. As a SearchDataModel it shows its color text, uses view type
 * 0, and reports false for both isEnabled and isHidden.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AvailableColors(
        @SerializedName("id") val colorId: Int?,
        @SerializedName("color") val color: String?): SearchDataModel(), Serializable, Parcelable{

    /**
     * Reads the id and then the text, in the same order that writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString())

    override fun isEnabled(): Boolean {
        return false
    }

    override fun isHidden(): Boolean {
        return false
    }

    override fun getViewType(): Int {
        return 0
    }

    override fun getDisplayText(): String {
        // color must be non-null here, since the list text comes straight from it.
        return color!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // colorId must be set before parceling, or the non-null assertion throws.
        parcel.writeInt(colorId!!)
        parcel.writeString(color)
    }

    companion object CREATOR : Parcelable.Creator<AvailableColors> {
        override fun createFromParcel(parcel: Parcel): AvailableColors {
            return AvailableColors(parcel)
        }

        override fun newArray(size: Int): Array<AvailableColors?> {
            return arrayOfNulls(size)
        }
    }
}

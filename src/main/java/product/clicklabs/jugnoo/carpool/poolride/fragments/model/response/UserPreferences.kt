/*
 * One preference toggle, made of an id, a name and an is_active flag, that Gson parses and that
 * can travel as a Parcelable. CarPreferencesResponse reads a list of these, and UpdatePref sends a
 * list back.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserPreferences(
        @SerializedName("id") val preferenceId: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("is_active") var active : Int): Serializable, Parcelable{
    /**
     * Reads the id, the name and the flag in write order; only the name may be null.
     */
    constructor(parcel : Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readInt())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(preferenceId)
        parcel.writeString(name)
        parcel.writeInt(active)
    }

    companion object CREATOR : Parcelable.Creator<UserPreferences> {
        override fun createFromParcel(parcel: Parcel): UserPreferences {
            return UserPreferences(parcel)
        }

        override fun newArray(size: Int): Array<UserPreferences?> {
            return arrayOfNulls(size)
        }
    }
}

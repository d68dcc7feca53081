/*
 * Wraps one nullable seat price so Gson can fill it and Android can pass it in a Parcel.
 */
package product.clicklabs.jugnoo.fixedRoute.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A shuttle route's fare for one seat.
 */
class Fare(
    @SerializedName("amount")
    @Expose
    var amount: Double? = null
) : Parcelable {

    /**
     * writeValue and readValue bring a null amount back as null, not 0.0; the as? cast turns any
     * non-Double value into null.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(Double::class.java.classLoader) as? Double)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(amount)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Fare> {
        override fun createFromParcel(parcel: Parcel): Fare = Fare(parcel)
        override fun newArray(size: Int): Array<Fare?> = arrayOfNulls(size)
    }
}

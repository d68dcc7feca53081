/*
 * Parcelable form list entry holding an id, a name and two status codes, written to and read from
 * the Parcel one field at a time.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.views

import android.os.Parcel
import android.os.Parcelable

data class FormListsModel(
    var pId: Int,
    var name: String?,
    var workingStatus: Int,
    var pDocumentStatus: Int,
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes, so changing one without the other puts
     * values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pId)
        parcel.writeString(name)
        parcel.writeInt(workingStatus)
        parcel.writeInt(pDocumentStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FormListsModel> {
        override fun createFromParcel(parcel: Parcel): FormListsModel {
            return FormListsModel(parcel)
        }

        override fun newArray(size: Int): Array<FormListsModel?> {
            return arrayOfNulls(size)
        }
    }

}

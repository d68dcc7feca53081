/*
 * Serializable id-value pair read from the "id" and "value" keys; the id is private, so only the
 * value is readable from outside.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AdditionalFieldItemModel(
        @Expose @SerializedName("id") private val pId: String,
        @Expose @SerializedName("value") val pValue: String
) : Serializable

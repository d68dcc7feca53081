/*
 * Brand and model entry mapped by Gson and made Serializable, with placeholder text for both names
 * and a model id of "-1" until real values arrive.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MakeModelModel(
    @Expose @SerializedName("brand") var pBrandName: String = "Select Brand Name",
    @Expose @SerializedName("name") var pModelName: String = "Select Brand Name",
    @Expose @SerializedName("model_id") var pModelId: String = "-1",
) : Serializable

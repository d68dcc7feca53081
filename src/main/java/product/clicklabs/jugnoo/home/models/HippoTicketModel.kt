/*
 * Carries a user id and reg_as value that Gson writes under the "user_id" and "reg_as" keys.
 */
package product.clicklabs.jugnoo.home.models

import com.google.gson.annotations.SerializedName

class HippoTicketModel constructor(@SerializedName("user_id") private val userId: Int?,
                                   @SerializedName("reg_as") private val regAs: Int?)

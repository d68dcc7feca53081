package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/**
 * This class is used for updating the engagement status of a requested ride
 */
data class UpdateRequestedRidesRequest(

        @field:SerializedName("engagement_status")
        private val mEngagementStatus: Int?,
        @field:SerializedName("engagement_id")
        private val mEngagementId: String?
) : BaseApiRequest()

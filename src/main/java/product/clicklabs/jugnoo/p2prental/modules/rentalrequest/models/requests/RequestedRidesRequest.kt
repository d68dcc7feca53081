package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests

import com.google.gson.annotations.SerializedName
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

/**
 * This class is used for the requested rides
 */
data class RequestedRidesRequest(

        @field:SerializedName("engagement_status")
        private val mEngagementStatus: List<Int?>
) : BaseApiRequest()

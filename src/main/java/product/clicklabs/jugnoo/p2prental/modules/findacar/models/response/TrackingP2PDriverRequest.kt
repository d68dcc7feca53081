/*
 * Request body for tracking the driver of one engagement.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.models.response

import com.google.gson.annotations.SerializedName

import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest

class TrackingP2PDriverRequest(pEngagmentId : String) : BaseApiRequest() {

    /**
     * Gson still serializes this private field as engagement_id.
     */
    @SerializedName("engagement_id")
    private var engagementId: String = pEngagmentId
}

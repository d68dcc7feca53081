/*
 * Carries a customer's incident report. The id is fixed when the request is built, while incident
 * is a var that ReportIncidentFragment sets just before sending.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.model.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import product.clicklabs.jugnoo.home.HomeUtil

/**
 * A customer's report of an incident on a carpool ride: the engagement (or the
 * driver's session) it happened on and what the reporter wrote.
 */
class ReportIncidentCustomerRequest(@SerializedName("engagement_id") val engagementId: String) : HomeUtil.DefaultParams(), Serializable {
    @SerializedName("incident")
    var incident: String = ""
}

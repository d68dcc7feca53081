/*
 * Hosts a ReportIncidentFragment inside R.id.container and hands it a Bundle built from the
 * launching intent's extras. onCreate inflates the layout and, only on first creation, calls
 * addReportFragment, which builds the arguments before the replace transaction commits. The bundle
 * carries either a driver request or a customer request, keyed by that request class's name.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.activities

import android.os.Bundle
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.carpool.poolride.fragments.ReportIncidentFragment
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.ReportIncidentCustomerRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.ReportIncidentDriverRequest
import product.customer.alfa.R

class ReportIncidentActivity : BaseAppCompatActivity() {

    private fun buildArguments(): Bundle? {
        val arguments = Bundle()

        if (intent != null) {
            // Both extras must be present; otherwise the bundle is returned empty and the fragment
            // receives no request.
            if (intent.hasExtra("engagement_id") && intent.hasExtra("is_cp_ride")) {
                // A missing is_cp_driver extra reads as false, so the customer request is chosen.
                val rideWithGuide = intent.getBooleanExtra("is_cp_driver", false)
                if (rideWithGuide) {
                    arguments.putSerializable(
                        ReportIncidentDriverRequest::class.java.name,
                        ReportIncidentDriverRequest(intent.getStringExtra("engagement_id")!!)
                    )
                } else if (!rideWithGuide) {
                    arguments.putSerializable(
                        ReportIncidentCustomerRequest::class.java.name,
                        ReportIncidentCustomerRequest(intent.getStringExtra("engagement_id")!!)
                    )
                }
            }
            return arguments
        }
        return null
    }

    private fun addReportFragment() {
        val reportFragment = ReportIncidentFragment.newInstance()
        reportFragment.arguments = buildArguments()

        supportFragmentManager
            .beginTransaction().replace(R.id.container, reportFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.report_incident_activity)
        // On recreation the fragment manager restores the existing fragment, so adding it here
        // again would stack a second one.
        if (savedInstanceState == null) {
            addReportFragment()
        }
    }
}

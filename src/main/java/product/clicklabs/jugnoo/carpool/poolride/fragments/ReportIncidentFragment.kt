/*
 * Collects a written incident and posts it as a carpool incident report. Submit refuses blank
 * text, takes the driver or customer request out of the arguments, writes the text into it and
 * sends it on an IO thread. The reply is handled on the main thread. A loading dialog covers the
 * call and is dismissed on either outcome, and a completed report shows the server's message and
 * closes the activity once the user acknowledges it.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.jugnoo.pay.utils.CallProgressWheel
import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import product.clicklabs.jugnoo.carpool.networkconfig.NetworkConfig
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.ReportIncidentCustomerRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.ReportIncidentDriverRequest
import product.clicklabs.jugnoo.carpool.poolride.networkapi.CarPoolApis
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

/**
 * Reports an incident on a carpool ride: the passenger's or the driver's report, whichever
 * request the arguments hold (keyed by its class name), with what the user writes.
 */
class ReportIncidentFragment : Fragment() {

    companion object {
        fun newInstance(): ReportIncidentFragment = ReportIncidentFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_report_incident, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.imageViewBack).setOnClickListener { requireActivity().finish() }
        view.findViewById<Button>(R.id.bSubmitIncident).setOnClickListener {
            // The text is trimmed, so text of only spaces counts as empty and is never sent.
            val incident = view.findViewById<EditText>(R.id.etIncident).text.toString().trim()
            if (incident.isEmpty()) {
                DialogPopup.alertPopup(requireActivity(), "", getString(R.string.carpool_report_incident_alert_describe))
            } else {
                submit(incident)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun submit(incident: String) {
        // Without arguments, an empty bundle matches neither key, so submit returns with no call
        // and no dialog.
        val args = arguments ?: Bundle()
        val api = NetworkConfig().getRetrofit().create(CarPoolApis::class.java)
        val call: Observable<out FeedCommonResponse> = when {
            // The driver key is checked first, so if both requests were present the driver's
            // report would be sent.
            args.containsKey(ReportIncidentDriverRequest::class.java.name) ->
                api.reportIncidentDriver((args.getSerializable(ReportIncidentDriverRequest::class.java.name) as ReportIncidentDriverRequest).also { it.incident = incident })
            args.containsKey(ReportIncidentCustomerRequest::class.java.name) ->
                api.reportIncidentCustomer((args.getSerializable(ReportIncidentCustomerRequest::class.java.name) as ReportIncidentCustomerRequest).also { it.incident = incident })
            else -> return
        }
        CallProgressWheel.showLoadingDialog(requireActivity(), getString(R.string.progress_wheel_loading))
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    CallProgressWheel.dismissLoadingDialog()
                    // The dialog is dismissed before this check so it never lingers, because
                    // requireActivity would throw once the fragment is detached.
                    if (!isAdded) return@subscribe
                    // Success needs both no error and the ACTION_COMPLETE flag. Any other flag
                    // falls through to the alert, even when the error is null.
                    if (response.error == null && response.flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        DialogPopup.showAlertWithListener(requireActivity(), "", response.message ?: "") { requireActivity().finish() }
                    } else {
                        // The error is preferred over the message, and with both null the alert is
                        // blank.
                        DialogPopup.alertPopup(requireActivity(), "", response.error ?: response.message ?: "")
                    }
                }, {
                    CallProgressWheel.dismissLoadingDialog()
                    // Network and parsing failures get a fixed connection-lost text, shown only
                    // while the fragment is still attached.
                    if (isAdded) DialogPopup.alertPopup(requireActivity(), "", getString(R.string.alert_connection_lost_desc))
                })
    }
}

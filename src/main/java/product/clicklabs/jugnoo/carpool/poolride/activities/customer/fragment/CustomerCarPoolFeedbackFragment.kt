/*
 * Shows the customer's post-ride rating screen for a carpool ride, where the customer rates either
 * the driver or one co-passenger. onCreateView reads the ride, an optional co-passenger and the
 * screen's origin from a nested bundle in the host activity's intent, then creates the view model
 * and observes its two response streams. onViewCreated uses those fields to fill in the title,
 * greeting, fare and savings, and it wires up the back and submit buttons. On submit, a request is
 * stored in the view model and sent. When a response arrives, an alert is shown, and dismissing
 * the alert finishes the activity.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.mimevo.utils.RatingBarMenuFeedback

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.CoPassenger
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ScheduledRides
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities.CustomerCarPoolFeedbackActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.fragment.viewmodels.CustomerCarPoolFeedbackViewModel
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerP2PFeedbackRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerP2PFeedbackResponse
import product.clicklabs.jugnoo.carpool.poolride.utiles.CarPoolUtils
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class CustomerCarPoolFeedbackFragment : Fragment() {

    /**
     * Created in onCreateView. Submitting before that would throw, because the property is
     * lateinit and still uninitialized.
     */
    private lateinit var viewModel: CustomerCarPoolFeedbackViewModel
    /**
     * Ride being rated. onCreateView asserts it is non-null, so later code dereferences it with
     * !!.
     */
    private var scheduledRides: ScheduledRides? = null
    /**
     * When non-null, the screen rates this co-passenger. When null, it rates the driver.
     */
    private var coPassenger: CoPassenger? = null
    /**
     * Selects the submit path in onSubmitClicked. onCreateView asserts it is non-null.
     */
    private var feedbackOpenFrom: CarPoolUtils.FeedbackOpenFrom? = null

    companion object {
        fun newInstance() = CustomerCarPoolFeedbackFragment()
    }

    /**
     * Builds a driver rating from the engagement of the first active request, so an empty
     * activeRequests list throws here. The score is truncated by toInt, so a rating of 4.5 is sent
     * as 4.
     */
    private fun submitDriverFeedback(score: Float, feedback: String, reasons: String) {
        viewModel.updateFeedbackRequest(
            CustomerFeedbackRequest(
                "${scheduledRides!!.activeRequests[0].engagementInfo.engagementId}",
                score.toInt(), feedback, reasons
            )
        )
        // Submits the request held by the view model, not the local object, so the update call
        // above must run first.
        viewModel.submitFeedback(viewModel.feedbackRequestOrNull, true)
    }

    /**
     * Builds a peer rating keyed by the ride id, the first active request's engagement id and the
     * co-passenger's userId, each turned into a string by a template.
     */
    private fun submitCoPassengerFeedback(
        coPassenger: CoPassenger,
        score: Float,
        feedback: String,
        reasons: String
    ) {
        viewModel.updateP2PFeedbackRequest(
            CustomerP2PFeedbackRequest(
                "${scheduledRides!!.rideId}",
                "${scheduledRides!!.activeRequests[0].engagementInfo.engagementId}",
                "${coPassenger.userId}",
                score.toInt(), feedback, reasons
            )
        )
        viewModel.submitP2PFeedback(viewModel.p2PFeedbackRequestOrNull, true)
    }

    /**
     * Walks three levels of the intent: a bundle extra keyed by the activity class name, an inner
     * bundle keyed by this fragment's class name, then a serializable keyed by CoPassenger's class
     * name. A missing level at any step gives null.
     */
    private fun readCoPassenger(): CoPassenger? {
        if (null != requireActivity().intent &&
            requireActivity().intent.hasExtra(CustomerCarPoolFeedbackActivity::class.java.name)
        ) {
            requireActivity().intent.getBundleExtra(CustomerCarPoolFeedbackActivity::class.java.name)
                ?.let {
                    if (it.containsKey(CustomerCarPoolFeedbackFragment::class.java.name)) {
                        val bundle =
                            it.getBundle(CustomerCarPoolFeedbackFragment::class.java.name)
                        if (null != bundle) {
                            if (bundle.containsKey(CoPassenger::class.java.name)) {
                                return bundle.getSerializable(CoPassenger::class.java.name) as CoPassenger
                            }
                        }
                    }
                }
        }
        return null
    }

    /**
     * Same three-level lookup as readCoPassenger, ending at the key named after ScheduledRides.
     */
    private fun readScheduledRides(): ScheduledRides? {
        if (null != requireActivity().intent &&
            requireActivity().intent.hasExtra(CustomerCarPoolFeedbackActivity::class.java.name)
        ) {
            requireActivity().intent.getBundleExtra(CustomerCarPoolFeedbackActivity::class.java.name)
                ?.let {
                    if (it.containsKey(CustomerCarPoolFeedbackFragment::class.java.name)) {
                        val bundle =
                            it.getBundle(CustomerCarPoolFeedbackFragment::class.java.name)
                        if (null != bundle) {
                            if (bundle.containsKey(ScheduledRides::class.java.name)) {
                                return bundle.getSerializable(ScheduledRides::class.java.name) as ScheduledRides
                            }
                        }
                    }
                }
        }
        return null
    }

    /**
     * Same three-level lookup, ending at the key named after the FeedbackOpenFrom enum.
     */
    private fun readFeedbackOpenFrom(): CarPoolUtils.FeedbackOpenFrom? {
        if (null != requireActivity().intent &&
            requireActivity().intent.hasExtra(CustomerCarPoolFeedbackActivity::class.java.name)
        ) {
            requireActivity().intent.getBundleExtra(
                CustomerCarPoolFeedbackActivity::class.java.name
            )?.let {
                if (it.containsKey(CustomerCarPoolFeedbackFragment::class.java.name)) {
                    val bundle = it.getBundle(CustomerCarPoolFeedbackFragment::class.java.name)
                    if (null != bundle) {
                        if (bundle.containsKey(CarPoolUtils.FeedbackOpenFrom::class.java.name)) {
                            return bundle.getSerializable(CarPoolUtils.FeedbackOpenFrom::class.java.name) as CarPoolUtils.FeedbackOpenFrom
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Called by the driver-response observer. Shows an untitled "feedback submitted" alert whose
     * listener closes the screen.
     */
    private fun onDriverFeedbackResponse(
        fragment: CustomerCarPoolFeedbackFragment,
        response: CustomerFeedbackResponse
    ) {
        DialogPopup.showAlertWithListener(
            fragment.requireActivity(), "",
            fragment.getString(R.string.carpool_screen_tv_feedback_submitted),
            { view -> closeAfterDriverFeedback(fragment, view) })
    }

    /**
     * Finishing the host activity is what ends the flow once the alert is dismissed.
     */
    private fun closeAfterDriverFeedback(
        fragment: CustomerCarPoolFeedbackFragment,
        view: View
    ) {
        fragment.requireActivity().finish()
    }

    /**
     * Counterpart of onDriverFeedbackResponse for the peer-rating stream, with the same alert text
     * and the same close action.
     */
    private fun onCoPassengerFeedbackResponse(
        fragment: CustomerCarPoolFeedbackFragment,
        response: CustomerP2PFeedbackResponse
    ) {
        DialogPopup.showAlertWithListener(
            fragment.requireActivity(), "",
            fragment.getString(R.string.carpool_screen_tv_feedback_submitted),
            { view -> closeAfterCoPassengerFeedback(fragment, view) })
    }

    /**
     * Finishes the host activity after the peer-rating alert is dismissed.
     */
    private fun closeAfterCoPassengerFeedback(
        fragment: CustomerCarPoolFeedbackFragment,
        view: View
    ) {
        fragment.requireActivity().finish()
    }

    /**
     * Leaves the screen without submitting anything.
     */
    private fun onBackClicked(
        fragment: CustomerCarPoolFeedbackFragment,
        view: View
    ) {
        fragment.requireActivity().finish()
    }

    /**
     * A score of 0 means no star was chosen, so only a toast is shown. Otherwise the origin
     * decides the route. FROMHISTORY rates the co-passenger when one is present and the driver
     * when not. FROMRIDE always rates the driver, even if a co-passenger was passed in. Any other
     * origin sends nothing. The typed comment is trimmed before sending.
     */
    private fun onSubmitClicked(
        fragment: CustomerCarPoolFeedbackFragment,
        view: View
    ) {
        val ratingBarMenuFeedback = fragment.requireView().findViewById<RatingBarMenuFeedback>(R.id.ratingBarRSFeedback)
        if (ratingBarMenuFeedback.score == 0f) {
            Utils.showToast(
                fragment.requireContext(),
                fragment.getString(R.string.carpool_screen_alert_please_give_some_rating)
            )
        } else {
            val reason = ""
            when (fragment.feedbackOpenFrom) {
                CarPoolUtils.FeedbackOpenFrom.FROMHISTORY -> {
                    if (fragment.coPassenger != null) {
                        fragment.coPassenger?.let { coPassenger ->
                            fragment.submitCoPassengerFeedback(
                                coPassenger, ratingBarMenuFeedback.score,
                                fragment.requireView().findViewById<EditText>(R.id.editTextRSFeedback).text.toString()
                                    .trim(),
                                reason
                            )
                        }
                    } else {
                        fragment.submitDriverFeedback(
                            ratingBarMenuFeedback.score,
                            fragment.requireView().findViewById<EditText>(R.id.editTextRSFeedback).text.toString()
                                .trim(),
                            reason
                        )
                    }
                }
                CarPoolUtils.FeedbackOpenFrom.FROMRIDE -> {
                    fragment.submitDriverFeedback(
                        ratingBarMenuFeedback.score,
                        fragment.requireView().findViewById<EditText>(R.id.editTextRSFeedback).text.toString()
                            .trim(),
                        reason
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Reads the arguments before inflating. The !! makes a missing ride or origin crash here
     * rather than later. The view model is scoped to this fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        scheduledRides = readScheduledRides()!!
        coPassenger = readCoPassenger()
        feedbackOpenFrom = readFeedbackOpenFrom()!!
        viewModel = ViewModelProviders.of(this)[CustomerCarPoolFeedbackViewModel::class.java]
        val fragment = this
        // The driver-response observer is tied to the view lifecycle, so it stops when the view is
        // destroyed.
        viewModel.getFeedbackResponse().observe(viewLifecycleOwner) {
            onDriverFeedbackResponse(
                fragment,
                it
            )
        }
        // The peer-response observer is tied to the activity, so it stays active for as long as
        // the activity lives, not just the view.
        viewModel.getP2PFeedbackResponse().observe(requireActivity()) {
            onCoPassengerFeedbackResponse(
                fragment,
                it
            )
        }
        // Keeps the soft keyboard hidden when the screen opens, even though it contains a text
        // field.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        return inflater.inflate(R.layout.car_pool_feedback_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The savings panel starts hidden and is shown only in the driver branch when a saving is
        // positive.
        requireView().findViewById<ConstraintLayout>(R.id.clSavings).visibility = View.GONE
        if (null != scheduledRides) {
            // A co-passenger rating shows that user's name and hides the fare block, because fare
            // data belongs to the driver engagement.
            if (null != coPassenger) {
                /*CoPassenger FeedBack*/
                requireView().findViewById<TextView>(R.id.textViewTitle).text =
                    getString(R.string.carpool_feedback_screen_tv_copassenger_feedback)
                requireView().findViewById<TextView>(R.id.textViewThanks).text =
                    getString(
                        R.string.carpool_feedback_screen_tv_thanks_for_riding_with_format,
                        coPassenger?.userName
                    )
                requireView().findViewById<LinearLayout>(R.id.llTotalFare).visibility = View.GONE
            } else {
                /*Driver Feedback*/
                requireView().findViewById<TextView>(R.id.textViewTitle).text =
                    getString(R.string.carpool_feedback_screen_tv_driver_feedback)
                // The driver name comes from the first active request. If driverInfo is null, null
                // is passed to the format string.
                requireView().findViewById<TextView>(R.id.textViewThanks).text = getString(
                    R.string.carpool_feedback_screen_tv_thanks_for_riding_with_format,
                    scheduledRides!!.activeRequests[0].driverInfo?.driverName
                )
                requireView().findViewById<LinearLayout>(R.id.llTotalFare).visibility = View.VISIBLE
                // Fare and paidCash are both formatted with the ride's currency.
                requireView().findViewById<TextView>(R.id.textViewRSTotalFareValue).text =
                    Utils.formatCurrencyAmount(
                        scheduledRides!!.currency,
                        scheduledRides!!.activeRequests[0].fare
                    )
                requireView().findViewById<TextView>(R.id.tvCashToBePaidValue).text =
                    Utils.formatCurrencyAmount(
                        scheduledRides!!.currency,
                        scheduledRides!!.activeRequests[0].paidCash
                    )

                // A null saving counts as 0. The panel appears if either value is above zero, and
                // each value is truncated by toInt, so 2.9 litres is shown as "2".
                val fuelSaved: Double = scheduledRides!!.fuelSaved ?: 0.0
                val co2Reduced = scheduledRides!!.co2Reduced ?: 0.0
                if (fuelSaved > 0 || co2Reduced > 0) {
                    requireView().findViewById<TextView>(R.id.tvCO2Reduced).text =
                        getString(R.string.carpool_feedback_screen_tv_co2_reduced_format, co2Reduced.toInt().toString())
                    requireView().findViewById<TextView>(R.id.tvFuelSaved).text =
                        getString(R.string.carpool_feedback_screen_tv_fuel_saved_format, fuelSaved.toInt().toString())
                    requireView().findViewById<ConstraintLayout>(R.id.clSavings).visibility =
                        View.VISIBLE
                }

            }
        }
        // The listeners pass this fragment explicitly to the click handlers, which read its state
        // through that reference.
        val fragment: CustomerCarPoolFeedbackFragment = this
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { view -> onBackClicked(fragment, view)  }
        requireView().findViewById<Button>(R.id.buttonSubmitFeedback).setOnClickListener {view -> onSubmitClicked(fragment, view)  }
    }

    /**
     * Only calls super and adds no behaviour of its own.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

}

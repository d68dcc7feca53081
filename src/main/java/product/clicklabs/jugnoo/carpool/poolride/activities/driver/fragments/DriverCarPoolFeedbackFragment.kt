/*
 * Reads the ride and the passenger's request from the arguments. It shows the passenger's name,
 * plus the fare and cash paid in the ride's currency, and hides the savings section. Submit checks
 * the star score, then hands the engagement id, the whole-star score and the trimmed comment to
 * the view model. Any result from the view model triggers an alert, and closing that alert ends
 * the activity.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.mimevo.utils.RatingBarMenuFeedback
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ActiveRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.ScheduledRides
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.fragments.viewmodels.DriverCarPoolFeedbackViewModel
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverFeedbackRequest
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * The driver rates a passenger after dropping them (or later, from the ride's summary): stars and
 * a comment, with the passenger's fare and the cash collected shown.
 */
class DriverCarPoolFeedbackFragment : Fragment() {

    /**
     * All three are set in onCreateView, which runs before onViewCreated and before any click that
     * reads them.
     */
    private lateinit var viewModel: DriverCarPoolFeedbackViewModel
    private lateinit var scheduledRide: ScheduledRides
    private lateinit var activeRequest: ActiveRequest

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both arguments are required; a missing one throws here.
        scheduledRide = requireArguments().getSerializable(ScheduledRides::class.java.name) as ScheduledRides
        activeRequest = requireArguments().getSerializable(ActiveRequest::class.java.name) as ActiveRequest
        viewModel = ViewModelProviders.of(this).get(DriverCarPoolFeedbackViewModel::class.java)
        // Observed with the fragment as lifecycle owner. Any emitted value, whatever its content,
        // shows the success alert.
        viewModel.getFeedbackResult().observe(this, Observer {
            DialogPopup.showAlertWithListener(requireActivity(), "", getString(R.string.carpool_screen_tv_feedback_submitted)) {
                requireActivity().finish()
            }
        })
        return inflater.inflate(R.layout.car_pool_feedback_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The savings section is hidden on the driver's screen.
        view.findViewById<ConstraintLayout>(R.id.clSavings).visibility = View.GONE
        view.findViewById<TextView>(R.id.textViewTitle).text = getString(R.string.carpool_feedback_screen_tv_passenger_feedback)
        view.findViewById<TextView>(R.id.textViewThanks).text =
                getString(R.string.carpool_feedback_screen_tv_thanks_for_riding_with_format, activeRequest.userInfo?.name)
        view.findViewById<LinearLayout>(R.id.llTotalFare).visibility = View.VISIBLE
        // Fare and cash come from the passenger's request; the currency comes from the ride.
        view.findViewById<TextView>(R.id.textViewRSTotalFareValue).text = Utils.formatCurrencyAmount(scheduledRide.currency, activeRequest.fare)
        view.findViewById<TextView>(R.id.tvCashToBePaidValue).text = Utils.formatCurrencyAmount(scheduledRide.currency, activeRequest.paidCash)
        view.findViewById<View>(R.id.imageViewBack).setOnClickListener { requireActivity().finish() }
        view.findViewById<Button>(R.id.buttonSubmitFeedback).setOnClickListener { submit(view) }
    }

    private fun submit(view: View) {
        val score = view.findViewById<RatingBarMenuFeedback>(R.id.ratingBarRSFeedback).score
        // A score of zero means no star was picked. toInt truncates, so 4.5 would be sent as 4.
        if (score == 0f) {
            Utils.showToast(requireContext(), getString(R.string.carpool_screen_alert_please_give_some_rating))
            return
        }
        // An empty comment is allowed; only the rating is required.
        val feedback = view.findViewById<EditText>(R.id.editTextRSFeedback).text.toString().trim()
        viewModel.submitFeedback(DriverFeedbackRequest(activeRequest.engagementInfo.engagementId.toString(),
                score.toInt(), feedback, ""), true)
    }
}

/*
 * Lets the user rate a finished rental, optionally choose badges and write text, then submits this
 * through FeedbackViewModel. Data moves through the shared InjectTransport: the engagement id
 * comes from its rental history item, badges from the current ride response, and opening the
 * invoice writes vehicle and search values back into it. Setup follows the fragment lifecycle:
 * onAttach injects, onViewCreated wires click handlers, and onActivityCreated builds the view
 * model and the FeedbackRequest that submitFeedback fills. The observed response closes the screen
 * on success or shows its message on failure.
 */
package product.clicklabs.jugnoo.p2prental.modules.feedback.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.mimevo.utils.RatingBarMenuFeedback
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.roundToInt
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.feedback.models.request.FeedbackRequest
import product.clicklabs.jugnoo.p2prental.modules.feedback.viewmodels.FeedbackViewModel
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.adapters.CarRentalBadgesAdapter
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleListItem
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryItem
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Implements the badges listener so the adapter can report badge taps back here.
 */
class FeedbackFragment : P2PBaseFragment(), CarRentalBadgesAdapter.BadgesClickListener {


    companion object {
        fun newInstance(): FeedbackFragment {
            return FeedbackFragment()
        }
    }

    private lateinit var viewModel: FeedbackViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    @Inject
    lateinit var injectTransport: InjectTransport

    /**
     * Stays null until the collapsed badge row is tapped; submitFeedback then sends no badges.
     */
    private var badgesAdapter : CarRentalBadgesAdapter? = null


    /**
     * Built in onActivityCreated and reused for every submission from this fragment.
     */
    private lateinit var feedbackRequest: FeedbackRequest



    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.actionbar_title)
            .setText(resources.getString(R.string.rental_screen_tv_feedback))
        requireView().findViewById<AppCompatImageView>(R.id.bt_back)
            .setOnClickListener {
                activity?.onBackPressed()
            }
    }


    /**
     * Replaces the collapsed badge row with the scrolling picker; since that row is hidden here,
     * it cannot be tapped to run this again.
     */
    private fun showBadges(){
        requireView().findViewById<DiscreteScrollView>(R.id.badges).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.badgesNormal).visibility = View.GONE
        badgesAdapter = CarRentalBadgesAdapter(this, activity!!, injectTransport.carRentalCurrentRideResponse.data.feedbackBadges)
        requireView().findViewById<DiscreteScrollView>(R.id.badges).setAdapter(badgesAdapter!!)
        // The centred badge is drawn at 1.5x and neighbours shrink towards 0.8x as they move off
        // centre.
        requireView().findViewById<DiscreteScrollView>(R.id.badges).setItemTransformer(
            ScaleTransformer.Builder()
                .setMaxScale(1.5f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build())
        // Keeps three items laid out past each edge so neighbours are ready while scrolling, with
        // 300 ms snaps between items.
        requireView().findViewById<DiscreteScrollView>(R.id.badges).setOffscreenItems(3)
        requireView().findViewById<DiscreteScrollView>(R.id.badges).setItemTransitionTimeMillis(300)

    }

    private fun submitFeedback() {
        // The score is rounded and made non-negative, e.g. 3.6 becomes 4.
        feedbackRequest.rating =
            abs(Math.round(requireView().findViewById<RatingBarMenuFeedback>(R.id.rating_bar).score))

        // Text is taken only from a visible, non-empty box; otherwise the reused request keeps any
        // text set by an earlier submission.
        requireView().findViewById<EditText>(R.id.editTextRSFeedback).apply {
            if (visibility == View.VISIBLE && text.toString().isNotEmpty()) {
                feedbackRequest.feedbackText = text.toString()
            }
        }

        // An empty selection likewise leaves any earlier badges in the request.
        badgesAdapter?.getBadgesValue()?.apply {
            if (isNotEmpty()) {
                feedbackRequest.badges = this
            }
        }
        viewModel.submitFeedback(feedbackRequest)
    }




    /**
     * Hiding clears the typed text and closes the keyboard, so hidden text is not kept on screen.
     */
    override fun setFeedbackEditVisibility(visibility: Int) {

        if (visibility == View.GONE) {
            requireView().findViewById<EditText>(R.id.editTextRSFeedback).setText("")
            Utils.hideSoftKeyboard(activity!!)
        }

        requireView().findViewById<EditText>(R.id.editTextRSFeedback).visibility = visibility
    }

    /**
     * The intent is not read; this only attaches the click handlers.
     */
    override fun handleIntent(pResponse: Intent) {
        // With no feedback badges the tap does nothing and the collapsed row stays.
        requireView().findViewById<ConstraintLayout>(R.id.badgesNormal).setOnClickListener {
            if (injectTransport.carRentalCurrentRideResponse.data.feedbackBadges.isNotEmpty()) {
                showBadges()
            }
        }

        requireView().findViewById<Button>(R.id.btSubmitFeedback).setOnClickListener {
            // A score rounding to 0 blocks submission with an alert; e.g. 0.4 rounds to 0, while
            // 0.5 rounds up to 1 and submits.
            if (abs(requireView().findViewById<RatingBarMenuFeedback>(R.id.rating_bar).score.roundToInt()) > 0) submitFeedback()
            else DialogPopup.alertPopup(
                requireActivity(), "",
                getString(R.string.rental_feedback_screen_alert_we_take_your_feedback_seriously)
            )
        }

        // Opens the booking detail for the rental stored in the shared transport.
        requireView().findViewById<CardView>(R.id.cv_view_invoice).setOnClickListener { view ->
            openBookingDetail(view, injectTransport.provideRentalHistoryItem())
        }

    }

    /**
     * Brings the chosen badge to the centre of the picker.
     */
    override fun onBadgeSelected(badgeId: Int, position: Int) {
        requireView().findViewById<DiscreteScrollView>(R.id.badges).smoothScrollToPosition(position)
        Utils.hideSoftKeyboard(activity!!)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {act->
            viewModel = ViewModelProvider(this, viewModelFactory).get(
                FeedbackViewModel::class.java
            )

            // Observed with the activity as lifecycle owner; flags other than complete or failed
            // are ignored.
            viewModel.feedbackResponse.observe(act) { response ->
                when (response.flag) {
                    ApiResponseFlags.ACTION_COMPLETE.kOrdinal -> {
                        // The screen closes only after the user dismisses the success message.
                        DialogPopup.showAlertWithListener(activity, "", response.message) {
                            activity!!.onBackPressed()
                        }
                    }

                    ApiResponseFlags.ACTION_FAILED.kOrdinal -> {
                        DialogPopup.alertPopup(
                            activity!!, "",
                            response.message
                        )
                    }
                }
            }
        }

        // Needs the shared rental history item to hold an engagement id, or the non-null assertion
        // throws.
        feedbackRequest = FeedbackRequest(
            engagementId = injectTransport.provideRentalHistoryItem().engagementId!!
        )
    }


    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so injected fields exist before base setup uses
        // them.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_booking_feedback_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        handleIntent(activity?.intent!!)
    }


    /**
     * Stores the vehicle and session ids, a search window made from the booking's requested start
     * and end times plus the current Data location, and the item itself in InjectTransport, where
     * the detail activity can read them. The boolean extra keyed by the history fragment's simple
     * name marks this launch as coming from a past rental.
     */
    fun openBookingDetail(pView: View, pRentalHistoryItem: RentalHistoryItem) {

        injectTransport.vehicleListItem = VehicleListItem(
            sessionId = pRentalHistoryItem.sessionId,
            vehicleId = pRentalHistoryItem.vehicleId
        )
        injectTransport.fetchVehicleRequest = FetchVehicleRequest(
            startTime = pRentalHistoryItem.requestedStartTime,
            latitude = Data.latitude,
            longitude = Data.longitude,
            endTime = pRentalHistoryItem.requestedEndTime
        )

        injectTransport.rentalHistoryItem = pRentalHistoryItem

        val intent = Intent(requireContext(), FindACarBookDetailActivity::class.java)
        intent.putExtra(RentalHistoryFragment::class.java.simpleName, true)

        // Uses the tapped view as the shared element of a scene transition.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            context as AppCompatActivity,
            pView,
            context?.resources?.getString(R.string.transition_cancelled_too_many_rides)!!
        )

        ContextCompat.startActivity(requireContext(), intent, options.toBundle())
    }


}

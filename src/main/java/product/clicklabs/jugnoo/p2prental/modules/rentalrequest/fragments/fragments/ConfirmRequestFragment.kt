/*
 * Lists rental bookings in the accepted-by-rental or paid states and lets the user cancel one.
 * onAttach injects the view model factory. onActivityCreated gets the activity-scoped
 * ConfirmedRequestViewModel and registers the list and cancel observers before the first fetch.
 * Each onResume calls handleIntent, which asks the view model for bookings in those two states;
 * results arrive through rentalRequestLiveData and are shown in a RecyclerView or as an
 * empty-state message. A cancel goes through onCancelClicked, a confirmation dialog and
 * cancelBooking; success, like pull-to-refresh, calls onResume again to reload the list.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.R as JugnooR
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.CancelBookingResponse
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.adapters.recycleviewadapters.ConfirmRequestRentalAdapter
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.viewmodels.ConfirmedRequestViewModel
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.RequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestItem
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestResponse
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

class ConfirmRequestFragment @Inject constructor() : P2PBaseFragment() {


    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory
    private lateinit var mViewModel: ConfirmedRequestViewModel
    private lateinit var mConfirmRequestRentalAdapter: ConfirmRequestRentalAdapter

    /**
     * A new adapter is built for every result that reaches here, instead of the old one being
     * updated. The adapter is given this fragment as well as the list.
     */
    private fun setupRecyclerView(pRentalRequestItem: ArrayList<RentalRequestItem>) {
        mConfirmRequestRentalAdapter = ConfirmRequestRentalAdapter(this, pRentalRequestItem)
        requireView().findViewById<RecyclerView>(JugnooR.id.rv_confirm_rental_request).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(JugnooR.id.rv_confirm_rental_request).adapter = mConfirmRequestRentalAdapter
        mConfirmRequestRentalAdapter.notifyDataSetChanged()
    }

    /**
     * For an empty list, the "no ride" text is shown, the list is hidden, and no adapter is
     * created.
     */
    private fun showRequests(pRentalRequestItem: ArrayList<RentalRequestItem>) {
        if (pRentalRequestItem.isEmpty()) {
            requireView().findViewById<TextView>(JugnooR.id.tvNoRide).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(JugnooR.id.rv_confirm_rental_request).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(JugnooR.id.tvNoRide).visibility = View.GONE
            requireView().findViewById<RecyclerView>(JugnooR.id.rv_confirm_rental_request).visibility = View.VISIBLE
            setupRecyclerView(pRentalRequestItem)
        }
    }

    /**
     * Send request for cancel booking.
     */
    private fun cancelRequest(showConfirmationDialog: Boolean, item: RentalRequestItem) {
        if (showConfirmationDialog) {
            DialogPopup.showConfirmationDialog(
                activity,
                resources.getString(R.string.rental_screen_alert_are_you_sure_cancel_booking)
            ) {
                val cancelBookingRequest =
                    CancelBookingRequest(item.getEngagementId()!!)
                cancelBookingRequest.userType = P2PStatuses.USERTYPE.OWNER.pUSERTYPE
                mViewModel.cancelBooking(cancelBookingRequest)
            }
        } else {
            val cancelBookingRequest =
                CancelBookingRequest(item.getEngagementId()!!)
            cancelBookingRequest.userType = P2PStatuses.USERTYPE.OWNER.pUSERTYPE
            mViewModel.cancelBooking(cancelBookingRequest)
        }
    }


    override fun handleIntent(pResponse: Intent) {
        if (mViewModel != null && isAdded &&
                !activity?.isFinishing!!) {
            // Only bookings whose engagement status is ACCEPTED_BY_RENTAL or PAID are requested,
            // which is what separates this page from the other tab.
            val lRequestedRidesRequest = RequestedRidesRequest(listOf(P2PStatuses.EngagementStatus.ACCEPTED_BY_RENTAL.pEngagementStatus , P2PStatuses.EngagementStatus.PAID.pEngagementStatus))
            mViewModel.fetchRequestedRides(lRequestedRidesRequest)
        }
    }

/**
 * The position is not read; a cancel from here always goes through the confirmation dialog.
 */
fun onCancelClicked(pPosition: Int, pRentalRequestItem: RentalRequestItem) {
    cancelRequest(true, pRentalRequestItem)
  }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list observer is bound to viewLifecycleOwner, so updates stop when the view is
        // destroyed and resume with a new view.
        activity?.run {
            // The view model is tied to the activity, so the instance is
            // shared with any other fragment of the activity that asks for
            // ConfirmedRequestViewModel; the list observer follows this fragment's view.
            mViewModel = ViewModelProvider(this, mViewModelFactory).get(ConfirmedRequestViewModel::class.java)
            mViewModel.rentalRequestLiveData.observe(this@ConfirmRequestFragment.viewLifecycleOwner) {
                showRequests(it.getData())
            }
        }
          mViewModel.cancelBookingLiveData.observe(viewLifecycleOwner, {
            // A flag equal to ACTION_COMPLETE counts as success and reloads the list through
            // onResume. Any other flag shows the server message in an alert with an empty title.
            if (it.flag == ApiResponseFlags.ACTION_COMPLETE.kOrdinal) {
                onResume()
            } else
            DialogPopup.alertPopup(activity!!, "", it.message)
        })
        // Pull-to-refresh hides the spinner at once and then reloads through onResume, so the
        // spinner does not wait for the fetch to finish.
        requireView().findViewById<SwipeRefreshLayout>(JugnooR.id.swipeRefresh).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(JugnooR.id.swipeRefresh).isRefreshing = false
        onResume()
        }
    }

    /*
     * Returning the layout file after inflating
     * */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.confirm_rental_request_fragment, container, false)
    }

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }


    /*
    * Reloads the confirmed requests each time the fragment resumes.
    * */
    override fun onResume() {
        // The fetch is started before super.onResume. When no activity is attached, nothing is
        // fetched.
        activity?.let {
            val lIntent = it.intent
            handleIntent(lIntent)
        }
        super.onResume()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}

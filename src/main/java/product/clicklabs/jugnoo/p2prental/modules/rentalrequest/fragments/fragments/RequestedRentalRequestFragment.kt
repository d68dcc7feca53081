/*
 * Shows rental requests still in the requested state and lets the owner accept or decline them.
 * Each onResume calls handleIntent, which asks RequestedRentalViewModel for REQUESTED engagements;
 * the answer comes back on rentalRequestLiveData to onRentalResponse, which switches between the
 * empty text and the list and rebuilds the adapter. Accept and decline both go through
 * updateRequestedRides, with ACCEPTED_BY_RENTAL or REJECT as the status. A FeedCommonResponse on
 * feedCommonLiveData, like a swipe-to-refresh, runs onResume again so the list is fetched anew.
 * The view model is assigned in onActivityCreated, so no fetch or update may run before that.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.mimevo.feed.models.FeedCommonResponse
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import kotlinx.android.synthetic.main.pending_rental_request_fragment.*
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.adapters.recycleviewadapters.RequestRentalAdapter
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.fragments.fragments.viewmodels.RequestedRentalViewModel
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.RequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.requests.UpdateRequestedRidesRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestItem
import product.clicklabs.jugnoo.p2prental.modules.rentalrequest.models.responses.RentalRequestResponse
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.EngagementStatus
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

class RequestedRentalRequestFragment @Inject
constructor() : P2PBaseFragment() {

    // Factory for RequestedRentalViewModel, set by AndroidSupportInjection in onAttach and usable
    // only from then on.
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: RequestedRentalViewModel

    private lateinit var requestRentalAdapter: RequestRentalAdapter

    // The intent argument is never read; every call asks only for REQUESTED engagements. The
    // isAdded and isFinishing checks drop the fetch while the fragment is detached or the activity
    // is closing.
    override fun handleIntent(pResponse: Intent) {
        // Reading the lateinit view model fails fast if it was never created
        if (viewModel != null && isAdded && !activity?.isFinishing!!)
            viewModel.fetchRequestedRides(RequestedRidesRequest(listOf(EngagementStatus.REQUESTED.pEngagementStatus)))
    }

    // The spinner is hidden at once rather than when data arrives, and the refetch reuses the
    // onResume path.
    private fun onRefresh() {
        swipeRefresh.isRefreshing = false
        onResume()
    }

    // The response content is not used; any FeedCommonResponse that arrives triggers a full
    // refetch through onResume.
    private fun onFeedResponse(feedCommonResponse: FeedCommonResponse) {
        onResume()
    }

    private fun onRentalResponse(rentalRequestResponse: RentalRequestResponse) {
        showRequestList(rentalRequestResponse.getData())
    }

    // Example: an empty list shows tvNoRide and hides the RecyclerView; a list of three items
    // hides tvNoRide and binds all three through a new adapter.
    private fun showRequestList(rentalRequests: ArrayList<RentalRequestItem>) {
        if (rentalRequests.isEmpty()) {
            tvNoRide.visibility = View.VISIBLE
            rv_pending_rental_request.visibility = View.GONE
        } else if (!rentalRequests.isEmpty()) {
            tvNoRide.visibility = View.GONE
            rv_pending_rental_request.visibility = View.VISIBLE
            setupAdapter(rentalRequests)
        }
    }

    // A new adapter and layout manager are built on every response instead of updating the old
    // ones, so the list is redrawn from scratch each time.
    private fun setupAdapter(rentalRequests: ArrayList<RentalRequestItem>) {
        requestRentalAdapter = RequestRentalAdapter(rentalRequests, this)
        rv_pending_rental_request.layoutManager = LinearLayoutManager(requireContext())
        rv_pending_rental_request.adapter = requestRentalAdapter
        requestRentalAdapter.notifyDataSetChanged()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The ViewModel is scoped to the activity, so fragments in the same activity share one
        // instance and its LiveData. The observers follow this fragment's view lifecycle, not
        // the activity's.
        activity?.let { fragmentActivity ->
            viewModel = ViewModelProvider(fragmentActivity, viewModelFactory).get(RequestedRentalViewModel::class.java)
            viewModel.rentalRequestLiveData.observe(viewLifecycleOwner, ::onRentalResponse)
            viewModel.feedCommonLiveData.observe(viewLifecycleOwner, ::onFeedResponse)
        }
        swipeRefresh.setOnRefreshListener { onRefresh() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pending_rental_request_fragment, container, false)
    }

    // Injection runs first, so viewModelFactory is already set when onActivityCreated builds the
    // view model.
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // handleIntent runs before super.onResume, so each return to this screen issues a fresh fetch;
    // onRefresh and onFeedResponse call this method directly to get the same fetch.
    override fun onResume() {

        activity?.let {
            handleIntent(it.intent)
        }
        super.onResume()
    }


    private fun onAcceptClicked(rentalRequestItem: RentalRequestItem, view: View?) {
        sendAcceptRequest(rentalRequestItem)
    }

    // Sends ACCEPTED_BY_RENTAL with this item's engagement id; the shown list is not changed here
    // and updates only when new data is observed.
    private fun sendAcceptRequest(rentalRequestItem: RentalRequestItem) {
        viewModel.updateRequestedRides(
            UpdateRequestedRidesRequest(
                EngagementStatus.ACCEPTED_BY_RENTAL.pEngagementStatus,
                rentalRequestItem.getEngagementId()
            )
        )
    }



    private fun onRejectClicked(rentalRequestItem: RentalRequestItem, view: View?) {
        sendRejectRequest(rentalRequestItem)
    }

    // Same path as sendAcceptRequest; only the status, REJECT, differs.
    private fun sendRejectRequest(rentalRequestItem: RentalRequestItem) {
        viewModel.updateRequestedRides(
            UpdateRequestedRidesRequest(
                EngagementStatus.REJECT.pEngagementStatus,
                rentalRequestItem.getEngagementId()
            )
        )
    }


    // pShowDialog defaults to true, so callers get a confirmation popup whose supplied listener
    // leads to onAcceptClicked and then the update; passing false sends at once. The activity!!
    // reads throw if the fragment is detached.
    fun acceptRequest(pRentalRequestItem: RentalRequestItem, pShowDialog: Boolean = true) {
        if (pShowDialog) {
            DialogPopup.alertPopupTwoButtonsWithListeners(
                activity, "",
                activity!!.resources.getString(R.string.rental_screen_alert_accept_ride_confirmation),
                activity!!.resources.getString(R.string.dialog_ok),
                activity!!.resources.getString(R.string.dialog_cancel),
                View.OnClickListener { view -> onAcceptClicked(pRentalRequestItem, view) }, null, false, false
            )
        } else {
            sendAcceptRequest(pRentalRequestItem)
        }
    }

    // Unlike acceptRequest, pShowDialog defaults to false here, so a call without it sends REJECT
    // at once with no confirmation.
    fun declineRequest(pRentalRequestItem: RentalRequestItem, pShowDialog: Boolean = false) {
        if (pShowDialog) {
            DialogPopup.alertPopupTwoButtonsWithListeners(
                activity, "",
                activity!!.resources.getString(R.string.rental_screen_alert_decline_ride_confirmation),
                activity!!.resources.getString(R.string.dialog_ok),
                activity!!.resources.getString(R.string.dialog_cancel),
                View.OnClickListener { view -> onRejectClicked(pRentalRequestItem, view) }, null, false, false
            )
        } else {
            sendRejectRequest(pRentalRequestItem)
        }
    }


}

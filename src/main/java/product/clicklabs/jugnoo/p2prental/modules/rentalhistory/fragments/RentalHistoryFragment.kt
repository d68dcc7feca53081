/*
 * Shows the user's requested rentals as a paged list with pull-to-refresh, an upcoming/past filter
 * and a detail screen for each item. Every load goes through reloadHistory, which asks the
 * activity-scoped view model for the page at the current offset and filter. Results come back
 * through the LiveData observer, which sets totalCount and passes the page to updateEmptyState and
 * then to showItems. The offset field is shared state: zero means the page replaces the list, and
 * any other value means it is appended. Refresh and applyFilter reset it to zero, and loadMore
 * moves it to the adapter's size.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import kotlinx.android.synthetic.main.history_rental_request_fragment.*
import product.clicklabs.jugnoo.Constants
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleListItem
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.adapter.RentalHistoryAdapter
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.adapter.showMoreCallBack
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.requests.RentalHistoryRequest
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.models.responses.RentalHistoryItem
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.viewmodels.RentalHistoryViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses
import product.customer.alfa.R

/**
 * Hands itself to the adapter as the showMoreCallBack, so the adapter can ask for the next page
 * through loadMore.
 */
class RentalHistoryFragment @Inject constructor() : P2PBaseFragment(), showMoreCallBack {
 @Inject

    internal lateinit var viewModelFactory: ViewModelProvider.Factory
   /**
    * openBookDetail fills this holder before it starts the detail activity.
    */
   @Inject
    lateinit var  transport : InjectTransport
    private lateinit var viewModel: RentalHistoryViewModel
    /**
     * Stays null until the first showItems call, and that null check decides whether the adapter
     * is created or updated.
     */
    private var  adapter: RentalHistoryAdapter? = null
    /**
     * The total the adapter receives alongside each page.
     */
    private var totalCount = 0

    /**
     * Position of the next page to request, and the signal that tells showItems whether to replace
     * or append.
     */
    private var offset = 0

    // "0" = all rides, "1" = upcoming only, "2" = past only
    private var filterStatus = "0"

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view=inflater.inflate(R.layout.history_rental_request_fragment, container,false)
        return view
    }

    /**
     * The first call creates the adapter and layout manager, so later pages take the setData or
     * appendData branch.
     */
    private fun showItems(pRentalRequestItem: ArrayList<RentalHistoryItem>) {
        if (adapter == null) {
            adapter = RentalHistoryAdapter( requireActivity(), pRentalRequestItem, this, this, 0)
            rv_pending_rental_request.layoutManager =
                LinearLayoutManager(requireContext())
            rv_pending_rental_request.adapter = adapter
        } else {
            // A zero offset means a refresh, a filter change or the first load, so the page
            // replaces the list.
            if (offset == 0) {
                adapter?.setData(pRentalRequestItem, totalCount)
            } else {
                adapter?.appendData(pRentalRequestItem, totalCount)
                adapter?.notifyDataSetChanged()
            }
        }


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun updateEmptyState(pRentalRequestItem: ArrayList<RentalHistoryItem>) {

        // The empty view is shown only when the fragment is added and visible and the first page
        // is empty. In every other case the list is shown and the items reach the adapter.
        if(activity!=null && !activity?.isFinishing!! && isAdded && isVisible && offset == 0 && pRentalRequestItem.isEmpty()){
            linearLayoutNoRides.visibility = View.VISIBLE
            rv_pending_rental_request.visibility = View.GONE
        } else {
            linearLayoutNoRides.visibility = View.GONE
            rv_pending_rental_request.visibility = View.VISIBLE
            showItems(pRentalRequestItem)
        }

        // The spinner is stopped here whichever branch ran, because reloadHistory switched it on.
        swipeRefresh.isRefreshing = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val lActivity = activity
        lActivity?.let {
            // The view model is taken from the activity, so it is shared with that scope and not
            // tied to this fragment's view.
            viewModel = ViewModelProvider(lActivity, viewModelFactory)[RentalHistoryViewModel::class.java]
            viewModel.rentalHistory.observe(viewLifecycleOwner, {

                // The observer is bound to the fragment's view lifecycle. Updates are applied only
                // while it is added and visible.
                if(activity!=null && !activity?.isFinishing!! && isAdded && isVisible){
                    // A response with totalCounts 0 and 8 items gives totalCount 8, and one with
                    // totalCounts 25 gives 25.
                    totalCount = if (it.totalCounts == 0) it.data.size else it.totalCounts
                    updateEmptyState(it.data)
                }

            })
        }

        swipeRefresh
            .setOnRefreshListener {
                // Resetting to zero makes the next page replace the list rather than extend it.
                offset = 0
                swipeRefresh.isRefreshing = false

                reloadHistory()

            }

        reloadHistory()




    }

    override fun loadMore() {
        // With 10 rows already in the adapter, the offset becomes 10 and the next page is appended
        // after them.
        offset = if (adapter == null) 0 else adapter!!.getRentalListSize()!!
        reloadHistory()
    }

    override fun handleIntent(pResponse: Intent){
        if(viewModel != null && isAdded && !activity?.isFinishing!!) {
            // The request always asks for REQUESTED engagements and uses the current filterStatus
            // and offset.
            viewModel.fetchRentalHistory(
                RentalHistoryRequest(
                    P2PStatuses.EngagementStatus.REQUESTED.pEngagementStatus,
                    filterStatus,
                    offset
                )
            )
        }
    }

     fun reloadHistory() {
        swipeRefresh.isRefreshing = true

        if(activity!=null && !activity?.isFinishing!! && isAdded) {
            activity?.let {
                val intent = it.intent
                handleIntent(intent)
                // Before any result arrives, this call builds the adapter on the first load. On a
                // zero offset it also clears the rows.
                showItems(ArrayList())
            }

        }

    }

    fun openBookDetail(pView: View, pRentalHistoryItem: RentalHistoryItem){
        // The transport carries the vehicle, the requested time window with the current Data
        // location, and the history item to the detail screen.
        transport.vehicleListItem = (VehicleListItem(
sessionId = pRentalHistoryItem.sessionId,
vehicleId = pRentalHistoryItem.vehicleId)
        )
        transport.fetchVehicleRequest = (FetchVehicleRequest(pRentalHistoryItem.requestedStartTime,
            Data.latitude,
            Data.longitude,
            pRentalHistoryItem.requestedEndTime) )
        transport.rentalHistoryItem = (pRentalHistoryItem)

        val intent = Intent(requireContext(), FindACarBookDetailActivity::class.java)
        // The extra, keyed by this class's simple name, marks that the detail screen was opened
        // from rental history.
        intent.putExtra(RentalHistoryFragment::class.java.simpleName, true)
        ContextCompat.startActivity(
            requireContext(),
            intent,
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                context as AppCompatActivity,
                pView,
                context?.resources?.getString(R.string.transition_cancelled_too_many_rides)!!
            ).toBundle()
        )
    }

    override fun onAttach(context : Context) {
        // Injection runs before super.onAttach, so the injected fields exist before the rest of
        // the lifecycle uses them.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach( context )
    }


 fun applyFilter(isUpComingChecked: Boolean, isPastChecked: Boolean) {

        // Checking both boxes or neither both map to filterStatus "0". The stored status still
        // records which of the two cases applied.
        if (isUpComingChecked && isPastChecked) {
            Data.userData.setHistoryFilterStatus(Constants.HistoryFilterSelection.BOTH_FILTER_SELECTED.status)
            filterStatus = "0"
        } else if (!isUpComingChecked && !isPastChecked) {
            Data.userData.setHistoryFilterStatus(Constants.HistoryFilterSelection.BOTH_FILTER_NOT_SELECTED.status)
            filterStatus = "0"
        } else if (isUpComingChecked) {
            Data.userData.setHistoryFilterStatus(Constants.HistoryFilterSelection.UPCOMING_FILTER_SELECTED.status)
            filterStatus = "1"
        } else {
            Data.userData.setHistoryFilterStatus(Constants.HistoryFilterSelection.PAST_FILTER_SELECTED.status)
            filterStatus = "2"
        }

        // A filter change starts again from the first page, so the old rows are replaced.
        offset = 0

        reloadHistory()
    }


}

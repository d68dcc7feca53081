/*
 * Hosts the pool-rides list. It takes a fragment-scoped view model, seeds its ride request if none
 * is set, and builds the adapter over a list the fragment owns. The adapter gets a supplier of
 * that request and a cancel callback that goes back to the view model. Rides arrive through live
 * data, and a cancel reply shows a toast and reloads. Every resume also reloads.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.adapters.OnGoingRecycleViewAdapters
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.CancelOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.OnGoingRidesRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.OnGoingRideCore
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.viewmodels.OnGoingRidesViewModel
import product.customer.alfa.R

/**
 * The pool-rides page of drivers' rides a rider can ask seats on. "Find a ride" opens the booking
 * dialog (seats, pickup, drop), the filter icon the filter sheet; both edit the view model's ride
 * request, and a row opens the seat request for its ride.
 */
class OnGoingRidesFragment : Fragment() {

    lateinit var viewModel: OnGoingRidesViewModel
    private val rides = arrayListOf<OnGoingRideCore>()
    private lateinit var adapter: OnGoingRecycleViewAdapters

    companion object {
        fun newInstance(): OnGoingRidesFragment = OnGoingRidesFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_layout_ongoing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(OnGoingRidesViewModel::class.java)
        // Seeding only when no request is set keeps the user's filters across view recreation for
        // as long as the view model lives.
        if (viewModel.getCurrentRidesRequest() == null) {
            viewModel.setCurrentRidesRequest(OnGoingRidesRequest())
        }
        // A supplier lambda is passed rather than a snapshot, so the adapter always sees the
        // latest request held by the view model.
        adapter = OnGoingRecycleViewAdapters(rides, { viewModel.getCurrentRidesRequest() }) { engagementId ->
            viewModel.cancelRide(CancelOnGoingRideRequest(engagementId), true)
        }
        val list = view.findViewById<RecyclerView>(R.id.recycleview_ongoing_rides)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        view.findViewById<SwipeRefreshLayout>(R.id.pullToRefreshOngoing).setOnRefreshListener { refreshRides() }
        view.findViewById<Button>(R.id.bFindARide).setOnClickListener {
            BookCarPoolFragment().show(childFragmentManager, BookCarPoolFragment::class.java.name)
        }
        view.findViewById<View>(R.id.ivFilters).setOnClickListener {
            BottomSheetFragment().show(childFragmentManager, BottomSheetFragment::class.java.name)
        }
        // The observers follow the view's lifecycle, so they are removed with the view and not
        // stacked up when the view is recreated.
        viewModel.getRidesLiveData().observe(viewLifecycleOwner, Observer { showRides(it) })
        viewModel.getCancelResponseLiveData().observe(viewLifecycleOwner, Observer {
            // A null response or message falls back to a fixed cancelled text.
            Toast.makeText(requireContext(), it?.message ?: getString(R.string.carpool_screen_alert_request_cancelled), Toast.LENGTH_LONG).show()
            refreshRides()
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes seat counts and request states after the user
        // returns from another screen.
        refreshRides()
    }

    /** Loads the rides again with the current ride request. */
    fun refreshRides() {
        // refreshRides is public and may be called before onViewCreated has set the view model, in
        // which case it does nothing.
        if (!::viewModel.isInitialized) return
        // The spinner is turned on here and off only in showRides, so it stays on until a rides
        // result arrives.
        view?.findViewById<SwipeRefreshLayout>(R.id.pullToRefreshOngoing)?.isRefreshing = true
        viewModel.fetchRides(viewModel.getCurrentRidesRequest(), false)
    }

    private fun showRides(list: ArrayList<OnGoingRideCore>?) {
        val root = view ?: return
        root.findViewById<SwipeRefreshLayout>(R.id.pullToRefreshOngoing).isRefreshing = false
        // The list is refilled in place because the adapter holds this same instance, and
        // replacing the reference would leave the adapter showing the old rides.
        rides.clear()
        // A null result leaves the list empty, which shows the no-rides message.
        list?.let { rides.addAll(it) }
        adapter.notifyDataSetChanged()
        root.findViewById<TextView>(R.id.tvNoOngoingRides).visibility = if (rides.isEmpty()) View.VISIBLE else View.GONE
        root.findViewById<RecyclerView>(R.id.recycleview_ongoing_rides).visibility = if (rides.isEmpty()) View.GONE else View.VISIBLE
    }
}

/*
 * Shows the user's upcoming rides in a swipe-refreshable list and lets them view, modify, relocate
 * or delete them. onCreateView builds an UpcomingRidesPresenter around this view, starts it, and
 * inflates the data-bound layout. When Data.autoData is present, it also wires an
 * UpcomingRidesAdapter that sends clicks to the presenter and menu callbacks to this fragment. The
 * presenter pushes results back through showRides; refetches come from swipe-to-refresh, later
 * resumes, reloadRides and successful deletions. Ride tracking and location edits open separate
 * activities, while modification requests go to a host implementing InteractionListener.
 */
package product.clicklabs.jugnoo.fixedRoute.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.databinding.ActivityUpcomingRidesBinding
import product.clicklabs.jugnoo.fixedRoute.ModifyUpcomingFixedRideInteractor
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.TrackShuttleRideActivity
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRideCommonApi
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRideModifyLocation
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRidesAdapter
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRidesContract
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRidesPresenter
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

class UpcomingRidesFragment : Fragment(), UpcomingRidesContract.View, UpcomingRidesAdapter.OnClickFixed, UpcomingRidesAdapter.UpcomingRidesAdapterMenuCallback{

    /**
     * Assigned only through bindPresenter; the fetchRides calls in onResume, reloadRides and the
     * refresh handlers throw UninitializedPropertyAccessException if it was never set.
     */
    lateinit var presenter: UpcomingRidesContract.Presenter
    /**
     * Created only when Data.autoData is non-null, so showRides checks isInitialized before using
     * it.
     */
    lateinit var adapter: UpcomingRidesAdapter
    /**
     * Holds the latest modify interactor; each onModifyRide call replaces it.
     */
    private var interactor: ModifyUpcomingFixedRideInteractor? = null
    private lateinit var binding: ActivityUpcomingRidesBinding
    private var interactionListener: InteractionListener? = null
    /**
     * False right after a view is created, so the first onResume does not refetch; later resumes,
     * such as returning from a launched activity, reload the list.
     */
    private var hasResumed = false

    /**
     * Opens TrackShuttleRideActivity for the ride, passing 1 as the third createIntent argument
     * when the ride is ongoing and 0 otherwise, with the same slide-in transition either way.
     */
    override fun onViewDetails(item: UpcomingRide) {
        if(item.isOngoing()){
            activity?.startActivity(
                TrackShuttleRideActivity.createIntent(
                    requireContext(),
                    item, 1
                )
            )
            activity?.overridePendingTransition(R.anim.right_in, R.anim.right_out)
        }else{
            activity?.startActivity(
                TrackShuttleRideActivity.createIntent(
                    requireContext(),
                    item, 0
                )
            )
            activity?.overridePendingTransition(R.anim.right_in, R.anim.right_out)
        }


    }

    /**
     * Launches the location editor with the ride as the address extra; it is started from the
     * fragment, so the result, tagged with request code 200, comes back to this fragment.
     */
    override fun onModifyLocation(upcomingRide: UpcomingRide) {
        val intent = Intent(requireContext(), UpcomingRideModifyLocation::class.java)
        intent.putExtra("request_code", 200)
        intent.putExtra("address", upcomingRide)
        startActivityForResult(intent, 200)
        requireActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    /**
     * Presenter callback carrying the fetched rides. The presenter is started in onCreateView
     * before the binding is inflated, and the adapter may never be created, so both are checked
     * before use; the refresh spinner is stopped after every result.
     */
    override fun showRides(rides: List<UpcomingRide>?) {
        if (::adapter.isInitialized) {
            adapter.setRides(rides)
        }
        if (::binding.isInitialized) {
            binding.swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Deletes the given ride and reloads the list on success. Shuttle rides go through
     * UpcomingRideCommonApi, where a true result triggers a refetch and sets
     * HomeActivity.deferredDisplay.
     */
    override fun showRideDetails(ride: UpcomingRide) {
        if(ride.rideType == ServiceTypeValue.SHUTTLE.type){
            UpcomingRideCommonApi.deleteShuttleRide(activity,ride , object : UpcomingRideCommonApi.Callback {
                override fun onResult(refresh: Boolean?) {
                    if(refresh!!){
                        presenter.fetchRides(true)
                        HomeActivity.deferredDisplay = true
                    }
                }
            })
        }else {
            // Other ride types ask for confirmation first; only on confirm is DELETE_SCHEDULE_RIDE
            // sent, with the ride's engagementId as pickup_id and a loader shown.
            DialogPopup.confirmPopup(
                requireActivity(),
                getString(R.string.upcoming_rides_screen_alert_are_you_sure_delete_schedule_ride)
            ) {
                ApiCommon<FeedCommonResponse>(requireActivity())
                    .showLoader(true)
                    .execute(params = hashMapOf("pickup_id" to ride.engagementId),
                        apiName = ApiName.DELETE_SCHEDULE_RIDE,
                        callback = object : APICommonCallback<FeedCommonResponse>() {
                            override fun onError(
                                value: FeedCommonResponse?, message: String?, flag: Int
                            ): Boolean {
                                return false
                            }

                            // On success the list is refetched and HomeActivity.deferredDisplay is
                            // set, the same as on the shuttle path.
                            override fun onSuccess(
                                value: FeedCommonResponse?, message: String?, flag: Int
                            ) {
                                presenter.fetchRides(true)
                                HomeActivity.deferredDisplay = true

                            }
                        })

            }
        }
    }


    override fun bindPresenter(presenter: UpcomingRidesContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * interactionListener is set only when the host activity implements InteractionListener;
     * otherwise modify requests from the dialog are dropped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            interactionListener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new presenter is built and started on every view creation, before the binding exists.
        val upcomingRidesPresenter = UpcomingRidesPresenter(this, ApiCommon(activity))
        upcomingRidesPresenter.start()
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_upcoming_rides, container, false)
        val root = binding.root
        binding.toolbar.ivBack.setOnClickListener { onBackClicked() }
        binding.setPresenter(upcomingRidesPresenter)
        binding.toolbar.tvTitle.setTypeface(Fonts.bodyFont(activity), Typeface.BOLD)
        // Without Data.autoData no adapter is created or attached, so the list stays empty and
        // showRides only stops the spinner. The currency falls back to the saved "currency"
        // preference, or to an empty string, when autoData has none.
        if (Data.autoData != null) {
            adapter = UpcomingRidesAdapter(
                context = requireContext(),
                presenter = upcomingRidesPresenter,
                currency = Data.autoData.currency
                    ?: Prefs.with(activity).getString("currency", ""),
                clickFixed = upcomingRidesPresenter,
                menuCallback = this
            )
            binding.rvUpcomingRides.setAdapter(adapter)
        }
        binding.swipeRefreshLayout.setOnRefreshListener { onRefreshRequested() }
        hasResumed = false
        return root
    }

    /**
     * The flag is checked before super.onResume and set after it, so the first resume after
     * onCreateView skips the fetch and every later one calls fetchRides(true).
     */
    override fun onResume() {
        if (hasResumed) {
            presenter.fetchRides(true)
        }
        super.onResume()
        hasResumed = true
    }

    /**
     * Shows ModifyUpcomingFixedRideInteractor for the ride: delete reuses the deletion path in
     * showRideDetails, modify hands the ride to the host's onRideSelected, and dismissing does
     * nothing.
     */
    override fun onModifyRide(upcomingRide: UpcomingRide) {
        interactor = ModifyUpcomingFixedRideInteractor(activity = requireActivity(),
            callback = object : ModifyUpcomingFixedRideInteractor.Callback {
                override fun onDismissed() {
                }

                override fun onDeleteClicked(upcomingRide: UpcomingRide) {
                    showRideDetails(upcomingRide)
                }

                override fun onModifyClicked(upcomingRide: UpcomingRide) {
                    interactionListener?.onRideSelected(upcomingRide)
                }
            }, ride = upcomingRide)
        interactor?.show()
    }

    /**
     * Menu delete action, taking the same deletion path as the dialog's delete.
     */
    override fun deleteScheduleRide(upcomingRide: UpcomingRide) {
        showRideDetails(upcomingRide)
    }

    /**
     * Lets the host force a reload of the list.
     */
    fun reloadRides() {
        presenter.fetchRides(true)
    }

    /**
     * Swipe-to-refresh passes false to fetchRides, unlike every other reload here, which passes
     * true.
     */
    private fun onRefreshRequested() {
        presenter.fetchRides(false)
    }

    private fun onBackClicked() {
        requireActivity().onBackPressed()
    }

    /**
     * Implemented by the host activity to receive the ride the user chose to modify.
     */
    interface InteractionListener {
        fun onRideSelected(upcomingRide: UpcomingRide?)
    }

}

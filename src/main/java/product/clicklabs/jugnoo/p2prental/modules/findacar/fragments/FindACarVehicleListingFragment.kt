/*
 * Shows the rental vehicles on offer for a pickup place and a pickup and drop time window, and
 * lets the user change the place, the times and the filters. Every edit is written into the
 * request returned by mFetchVehicleRequest.provideFetchVehicleRequest(). Calling onResume() then
 * has the view model fetch the listing again. The observed result fills the list or the empty
 * message, rebinds the host activity's filter button and redraws the header. The header switches
 * between a compact and an expanded layout through ConstraintSet, driven by locationExpanded,
 * which also decides elevation and back-press handling. Dagger injection must run in onAttach
 * before the view model is built in onActivityCreated.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.TransitionManager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PlaceSearchActivty
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarVehicleListing
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.activites.FiltersActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.adapters.FindACarListingRecyclerViewAdapter
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FilterDetailsRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.OfferVehicleListingResponse
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarVehicleListingViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.DateTimeCallBack
import product.clicklabs.jugnoo.p2prental.utiles.DateTimePicker
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class FindACarVehicleListingFragment : P2PBaseFragment() {
    private var locationExpanded = false // false => compact header

    /**
     * Takes no arguments, so there is no arguments bundle; place, times and filters all come from
     * the injected request.
     */
    companion object {
        fun newInstance(): FindACarVehicleListingFragment {
            val fragment = FindACarVehicleListingFragment()
            return fragment
        }
    }

    /**
     * Filled by AndroidSupportInjection in onAttach; onActivityCreated uses it to build
     * mViewModel.
     */
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory
    /**
     * Assigned in onActivityCreated; onResume checks isInitialized before fetching through it.
     */
    private lateinit var mViewModel: FindACarVehicleListingViewModel
    /**
     * A new adapter replaces this one on every non-empty listing result.
     */
    private lateinit var mFindACarListingRecyclerViewAdapter: FindACarListingRecyclerViewAdapter

    /**
     * Its provideFetchVehicleRequest() gives the request each fetch sends: start and end time,
     * latitude, longitude, address and filterDetails. Every screen edit writes into it.
     */
    @Inject
    lateinit var mFetchVehicleRequest: InjectTransport

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates; listeners and observers are attached later from handleIntent, once the
        // view exists.
        val view =
            inflater.inflate(R.layout.find_acar_vehicle_listing_fragment, container, false)


        return view
    }
    
    
    /**
     * Copies the request's dates, address and time slots into the header, then forces the compact
     * layout. It runs after every successful fetch, so a refetch started from the expanded header
     * collapses it again.
     */
    private fun updateHeaderTexts() {
        val request = mFetchVehicleRequest.provideFetchVehicleRequest()
        requireView().findViewById<TextView>(R.id.tvPickUpTime).text =
            DateOperations.getDisplayDate(request.startTime)
        requireView().findViewById<TextView>(R.id.tvDropTime).text =
            DateOperations.getDisplayDate(request.endTime)
        requireView().findViewById<TextView>(R.id.tvLocationValue).text =
            request.address
        requireView().findViewById<TextView>(R.id.tvTimeSlot1)
            .setText(DateOperations.formatTimeSlot(DateOperations.parseDateTime(request.startTime)))
        requireView().findViewById<TextView>(R.id.tvTimeSlot2)
            .setText(DateOperations.formatTimeSlot(DateOperations.parseDateTime(request.endTime)))
        // Start with the header in its compact state.
        locationExpanded = false
        applyHeaderConstraints()
    }

    private fun setEventListeners() {
        // Pickup slot: the picker's server-format value becomes startTime, and then the drop slot
        // is clicked so the user goes on to choose a drop time.
        requireView().findViewById<View>(R.id.vBgTimeSlot1).setOnClickListener { view: View? ->
            val activity = activity as AppCompatActivity?
            val dateTimeCallBack: DateTimeCallBack = object : DateTimeCallBack {
                override fun onDateTimeSelected(pDateTime: String, pForServerDateTime: String) {
                    requireView().findViewById<TextView>(R.id.tvTimeSlot1).text =
                        DateOperations.formatTimeSlot(DateOperations.parseDateTime(pForServerDateTime))
                    mFetchVehicleRequest.provideFetchVehicleRequest().startTime = pForServerDateTime
                    // The tvTimeSlot1 text was set just above, so this click opens the drop picker
                    // rather than bouncing back to the pickup picker. It runs before the range
                    // check below, so the old endTime is still in the request at that moment.
                    requireView().findViewById<View>(R.id.vBgTimeSlot2).performClick()
                    // Drop the selected drop time when it no longer comes after the pickup time
                    if (!DateOperations.isValidTimeRange(
                            DateOperations.parseDateTime(mFetchVehicleRequest.provideFetchVehicleRequest().startTime),
                            DateOperations.parseDateTime(mFetchVehicleRequest.provideFetchVehicleRequest().endTime)
                        )
                    ) {
                        // Example: the drop time was 10:00 and the new pickup is 11:00, so the
                        // range fails; the end time and its label are emptied.
                        mFetchVehicleRequest.provideFetchVehicleRequest().endTime = ""
                        requireView().findViewById<TextView>(R.id.tvTimeSlot2).text = ""
                    }
                }

                override fun onDateSelected(pDate: String) {
                }

                override fun onTimeSelected(pTime: String) {
                }
            }
            // The !! throws if the fragment is no longer attached to an activity when the slot is
            // tapped.
            DateTimePicker(activity!!, dateTimeCallBack, false, false, true).showDatePicker()
        }

        // Drop slot: with no pickup shown, it opens the pickup picker instead, which chains back
        // here after a pickup is chosen.
        requireView().findViewById<View>(R.id.vBgTimeSlot2).setOnClickListener { v ->
            val pickUpTimeText: CharSequence? = requireView().findViewById<TextView>(R.id.tvTimeSlot1).text
            if (pickUpTimeText.isNullOrEmpty()) {
                requireView().findViewById<View>(R.id.vBgTimeSlot1).performClick()
            } else {
                val activity = activity as AppCompatActivity?
                val dateTimeCallBack: DateTimeCallBack = object : DateTimeCallBack {
                    override fun onDateTimeSelected(pDateTime: String, pForServerDateTime: String) {
                        // Only a drop time that isValidTimeRange accepts against the stored
                        // startTime is kept.
                        val isValidDropTime = DateOperations.isValidTimeRange(
                            DateOperations.parseDateTime(mFetchVehicleRequest.provideFetchVehicleRequest().startTime),
                            DateOperations.parseDateTime(pForServerDateTime)
                        )
                        if (isValidDropTime) {
                            requireView().findViewById<TextView>(R.id.tvTimeSlot2).text =
                                DateOperations.formatTimeSlot(DateOperations.parseDateTime(pForServerDateTime))
                            mFetchVehicleRequest.provideFetchVehicleRequest().endTime = pForServerDateTime
                            // Calling onResume() fetches the listing again with the new time
                            // window.
                            onResume()
                        } else {
                            // A rejected drop time is cleared from both the request and the label,
                            // so no stale end time stays in the request.
                            mFetchVehicleRequest.provideFetchVehicleRequest().endTime = ""
                            requireView().findViewById<TextView>(R.id.tvTimeSlot2).text = ""
                            Utils.showToast(
                                context,
                                context?.getString(R.string.please_select_appropriate_time)
                            )
                        }
                    }

                    override fun onDateSelected(pDate: String) {
                    }

                    override fun onTimeSelected(pTime: String) {
                    }
                }
                // The picker starts from the parsed pickup time.
                DateTimePicker(activity!!, dateTimeCallBack, false, false, true)
                    .showDatePicker(DateOperations.parseDateTime(mFetchVehicleRequest.provideFetchVehicleRequest().startTime))
            }
        }

        // The first tap on a compact header only expands it; a tap while expanded opens the place
        // search.
        requireView().findViewById<View>(R.id.vBgChangeLocation).setOnClickListener { v ->

            if (!locationExpanded) {
                // COMPACT: expand the header first
                locationExpanded = !locationExpanded
                applyHeaderConstraints()
            } else {
                // EXPANDED: open the place search
                activity?.runOnUiThread {
                    launchPlaceSearch()
                }
            }
        }
        // The arrow toggles both ways, while tapping the shadow behind an expanded header only
        // collapses it.
        requireView().findViewById<View>(R.id.ivChangeLocation).setOnClickListener { v -> toggleLocationHeader() }
        requireView().findViewById<View>(R.id.vBgShadow).setOnClickListener { v -> collapseLocationHeader() }
        // Starts a refetch and hides the spinner at once, so the spinner does not wait for the
        // response.
        requireView().findViewById<SwipeRefreshLayout>(R.id.rvRefreshVehicleListing).setOnRefreshListener {
            onResume()
            requireView().findViewById<SwipeRefreshLayout>(R.id.rvRefreshVehicleListing).setRefreshing(false)
        }
        // Going through onBackPressed reaches the callback registered in onCreate, so an expanded
        // header collapses instead of leaving.
        requireView().findViewById<View>(R.id.iv_back)
            .setOnClickListener { v -> activity?.onBackPressed() }
    }

    private fun launchPlaceSearch() {
        // Opens the search in PICKUP mode; request code 1011 is the one onActivityResult checks
        // for a chosen place.
        startActivityForResult(
            PlaceSearchActivty.createIntent(
                requireContext(),
                PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal(),
                getString(R.string.rental_screen_tv_pickup_location)
            ),
            1011
        )
    }

    private fun showVehicleListing(response: OfferVehicleListingResponse) {
        // A non-empty list gets a new adapter and layout manager each time and hides the
        // empty-state text.
        if (!response.vehicleList.isEmpty()) {
            mFindACarListingRecyclerViewAdapter = FindACarListingRecyclerViewAdapter(response.vehicleList, this)
            requireView().findViewById<RecyclerView>(R.id.rvVehicleListing)
                .setLayoutManager(LinearLayoutManager(context))
            requireView().findViewById<RecyclerView>(R.id.rvVehicleListing).setAdapter(mFindACarListingRecyclerViewAdapter)
            requireView().findViewById<RecyclerView>(R.id.rvVehicleListing).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoOfferVehicle).visibility = View.GONE
            // Passing the response lets the filter screen receive the current listing.
            notifyActivityFilter(true, response)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvVehicleListing).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoOfferVehicle).visibility = View.VISIBLE
            // With null, bindFilterButton returns early, so the filter button keeps whatever click
            // listener it had from an earlier non-empty result.
            notifyActivityFilter(true, null)
        }
    }

    // Apply header constraints between COMPACT and EXPANDED states
    private fun applyHeaderConstraints() {
        // The set starts as a copy of the header's current constraints, so only the anchors
        // changed below move.
        val set = ConstraintSet()
        set.clone(requireView().findViewById<ConstraintLayout>(R.id.clLocationHeader))
        // This must come before applyTo, so the constraint change below is captured and animated.
        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.clLocationHeader))

        val changeResId = R.id.vBgChangeLocation
        val midSpaceResId = R.id.spaceMid
        val ivChangeResId = R.id.ivChangeLocation
        val tvTime1ResId = R.id.tvTimeSlot1
        val tvTime2ResId = R.id.tvTimeSlot2
        val tvLocationResId = R.id.tvLocationValue
        val shadowResId = R.id.vBgShadow

        val changeId = requireView().findViewById<View>(changeResId).id
        val ivChangeId = requireView().findViewById<View>(ivChangeResId).id
        val slot1Id = requireView().findViewById<View>(R.id.vBgTimeSlot1).id
        val slot2Id = requireView().findViewById<View>(R.id.vBgTimeSlot2).id
        val tvTime1Id = requireView().findViewById<View>(tvTime1ResId).id
        val tvTime2Id = requireView().findViewById<View>(tvTime2ResId).id
        val tvLocationId = requireView().findViewById<View>(tvLocationResId).id
        val midId = requireView().findViewById<View>(midSpaceResId).id

        // Expanded: the change-location background drops below spaceMid, 15dp from the parent
        // start. The location text sits inside it, 18dp from its end, and the two slot backgrounds
        // go under it, slot 1 held by its start and slot 2 by its end. Each time text is centred
        // vertically in its slot, the arrow turns 180 degrees and the shadow shows.
        if (locationExpanded) {
            set.connect(changeId, ConstraintSet.TOP, midId, ConstraintSet.BOTTOM)
            set.connect(
                changeId,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                Utils.dpToPx(requireContext(), 15f)
            )
            set.connect(
                tvLocationId,
                ConstraintSet.TOP,
                changeId,
                ConstraintSet.TOP,
                Utils.dpToPx(requireContext(), 0f)
            )
            set.connect(
                tvLocationId,
                ConstraintSet.END,
                changeId,
                ConstraintSet.END,
                Utils.dpToPx(requireContext(), 18f)
            )
            set.connect(tvLocationId, ConstraintSet.BOTTOM, changeId, ConstraintSet.BOTTOM)
            set.connect(slot1Id, ConstraintSet.START, changeId, ConstraintSet.START)
            set.connect(
                slot1Id,
                ConstraintSet.END,
                tvTime1Id,
                ConstraintSet.END
            )
            set.connect(
                slot1Id,
                ConstraintSet.TOP,
                changeId,
                ConstraintSet.BOTTOM
            )
            // The bottom anchor is cleared so the slot hangs from its top connection alone.
            set.clear(slot1Id, ConstraintSet.BOTTOM)

            set.connect(slot2Id, ConstraintSet.START, tvTime2Id, ConstraintSet.START)
            set.connect(slot2Id, ConstraintSet.END, changeId, ConstraintSet.END)
            set.connect(slot2Id, ConstraintSet.TOP, changeId, ConstraintSet.BOTTOM)
            set.clear(
                slot2Id,
                ConstraintSet.BOTTOM
            )

            set.connect(
                tvTime1Id,
                ConstraintSet.TOP,
                slot1Id,
                ConstraintSet.TOP
            )
            set.connect(
                tvTime1Id,
                ConstraintSet.BOTTOM,
                slot1Id,
                ConstraintSet.BOTTOM
            )
            set.connect(
                tvTime2Id,
                ConstraintSet.TOP,
                slot2Id,
                ConstraintSet.TOP
            )
            set.connect(
                tvTime2Id,
                ConstraintSet.BOTTOM,
                slot2Id,
                ConstraintSet.BOTTOM
            )
            set.setRotation(ivChangeId, 180f)
            requireView().findViewById<View>(shadowResId).visibility = View.VISIBLE
        } else {
            // Compact: the change-location background sits at the parent top, 2dp right of the
            // back arrow, and the location text is 8dp below its top and ends at the arrow.
            set.connect(changeId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            set.connect(
                changeId,
                ConstraintSet.START,
                requireView().findViewById<View>(R.id.iv_back).id,
                ConstraintSet.END,
                Utils.dpToPx(requireContext(), 2f)
            )

            set.connect(
                tvLocationId,
                ConstraintSet.TOP,
                changeId,
                ConstraintSet.TOP,
                Utils.dpToPx(requireContext(), 8f)
            )
            set.connect(
                tvLocationId,
                ConstraintSet.END,
                ivChangeId,
                ConstraintSet.START,
                Utils.dpToPx(requireContext(), 0f)
            )
            set.clear(
                tvLocationId,
                ConstraintSet.BOTTOM
            )

            // Slot 1 ends at the parent's start and slot 2 starts at the parent's end, so both
            // backgrounds lie outside the header's width while the time texts sit under the
            // location text.
            set.clear(slot1Id, ConstraintSet.START)
            set.connect(
                slot1Id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            set.connect(slot1Id, ConstraintSet.TOP, changeId, ConstraintSet.TOP)
            set.connect(slot1Id, ConstraintSet.BOTTOM, changeId, ConstraintSet.BOTTOM)

            set.connect(
                slot2Id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            set.clear(slot2Id, ConstraintSet.END)
            set.connect(slot2Id, ConstraintSet.TOP, changeId, ConstraintSet.TOP)
            set.connect(slot2Id, ConstraintSet.BOTTOM, changeId, ConstraintSet.BOTTOM)

            set.connect(
                tvTime1Id,
                ConstraintSet.TOP,
                tvLocationId,
                ConstraintSet.BOTTOM
            )
            set.connect(tvTime1Id, ConstraintSet.BOTTOM, changeId, ConstraintSet.BOTTOM)
            set.connect(
                tvTime2Id,
                ConstraintSet.TOP,
                tvLocationId,
                ConstraintSet.BOTTOM
            )
            set.connect(tvTime2Id, ConstraintSet.BOTTOM, changeId, ConstraintSet.BOTTOM)
            set.setRotation(ivChangeId, 0f)
            requireView().findViewById<View>(shadowResId).visibility = View.GONE
        }

        // Elevation is set 250 ms later and reads locationExpanded at that moment, so after quick
        // toggles it matches the latest state.
        set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.clLocationHeader))
        requireView().findViewById<View>(R.id.clLocationHeader).postDelayed({
            updateHeaderElevation()
        }, 250L)
    }

    /**
     * Flips the state; used by the arrow, which can both expand and collapse.
     */
    private fun toggleLocationHeader() {
        locationExpanded = !locationExpanded
        applyHeaderConstraints()
    }

    /**
     * Always collapses; used by the shadow view.
     */
    private fun collapseLocationHeader() {
        locationExpanded = false
        applyHeaderConstraints()
    }

    /**
     * Shows the header shadow only while the location header is expanded.
     */
    private fun updateHeaderElevation() {
        // The delayed runnable may run after the fragment's view is gone, hence the view check
        // before requireView(). The elevation value is in pixels.
        if (view != null) {
            if (locationExpanded) {
                requireView().findViewById<ConstraintLayout>(R.id.clLocationHeader).elevation = 1f
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.clLocationHeader).elevation = 0f
            }
        }
    }

    private fun notifyActivityFilter(
        pShowFilter: Boolean,
        pOfferVehicleListingResponse: OfferVehicleListingResponse?
    ) {
        // The filter is only shown and bound when the host is a FindACarVehicleListing; any other
        // host gets nothing.
        if (activity is FindACarVehicleListing) {
            (activity as FindACarVehicleListing).showFilter(pShowFilter)
            bindFilterButton(
                (activity as FindACarVehicleListing).getFilterButton(),
                pOfferVehicleListingResponse
            )
        }
    }

    private fun observeViewModel() {
        // The activity is the lifecycle owner, and each call adds another observer.
        mViewModel.vehicleListingLiveData.observe(requireActivity()) { response: OfferVehicleListingResponse ->
            if (response.flag == ApiResponseFlags.ACTION_COMPLETE.kOrdinal) {
                showVehicleListing(response)
                updateHeaderTexts()
            } else {
                DialogPopup.showAlertWithListener(
                    requireActivity(),
                    "",
                    response.message
                ) { v -> goBack() }
            }
        }
    }

    private fun goBack() {
        activity?.onBackPressed()
    }

    override fun handleIntent(pResponse: Intent) {
        // The intent argument is not read; the view model must exist and the fragment must be
        // added to a running activity before the observer, header texts and listeners are set up.
        if (mViewModel != null && isAdded && !activity?.isFinishing!!) {
            observeViewModel()
            updateHeaderTexts()
            setEventListeners()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider(this, ...) scopes the view model to this fragment, and it must be set
        // before handleIntent runs observeViewModel.
        mViewModel = ViewModelProvider(this, mViewModelFactory).get(
            FindACarVehicleListingViewModel::class.java
        )
        handleIntent(activity?.intent!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is not checked for the place search; any returned data is read.
        if (requestCode == 1011 && data != null) {
            val bundle = data.getBundleExtra("data")
            // A missing mode falls back to DROP, and the DROP branch does nothing, so such a
            // result is ignored.
            val mode = bundle?.getInt("mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal())
            val userLocation: UserLocations? = bundle?.getParcelable("userLocation")
            if (mode != null && mode == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) {


            } else if (mode != null && mode == PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal()) {
                requireView().findViewById<TextView>(R.id.tvLocationValue).text =
                    userLocation?.address


                val request = mFetchVehicleRequest.provideFetchVehicleRequest()
                // The request gets the chosen place, so the refetch and the header show it. A
                // null userLocation throws here.
                request.latitude = userLocation?.latitude!!
                mFetchVehicleRequest.provideFetchVehicleRequest().longitude = userLocation!!.longitude
                request.address = userLocation.address
                // The refetch sends the new coordinates and address.
                onResume()

            }

        }



        // Filters: a returned FilterDetailsRequest replaces the request's filters, and a result
        // without one clears them. Both paths then fetch again.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra(
                    FiltersActivity::class.java.getSimpleName()
                )
            ) {
                val request =
                    data.getSerializableExtra(FiltersActivity::class.java.getSimpleName()) as FilterDetailsRequest
                mFetchVehicleRequest.provideFetchVehicleRequest()
                    .filterDetails = request
                onResume()
            } else {
                mFetchVehicleRequest.provideFetchVehicleRequest().filterDetails = null
                onResume()
            }
        }
    }

    override fun onAttach(context: Context) {
        // Dagger-android requires injection before super.onAttach, so mViewModelFactory and
        // mFetchVehicleRequest are ready before any later lifecycle step.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val activity = activity
        // Bound to this fragment's lifecycle, so it stops handling back presses once the fragment
        // is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (locationExpanded) {
                    locationExpanded = false
                    applyHeaderConstraints()
                } else {
                    // Disabling itself before re-dispatching passes this press to the next
                    // handler. Nothing re-enables it, so later presses bypass it.
                    isEnabled = false
                    this@FindACarVehicleListingFragment.activity?.onBackPressed()
                }
            }
        })
    }

    override fun onResume() {
        // Only a fetch while added to a running activity; === false also rejects a null activity.
        // Edits made elsewhere call this method to fetch again.
        if (isAdded && activity?.isFinishing === false) {
            if (::mViewModel.isInitialized) {
                mViewModel.fetchVehicleListing(
                    mFetchVehicleRequest.provideFetchVehicleRequest(), true
                )
            }
        }
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root layout must already carry a LayoutTransition, or layoutTransition is null and
        // this call throws. CHANGING animates children whose size changes.
        requireView().findViewById<ConstraintLayout>(R.id.findacarvehiclelisting).layoutTransition.enableTransitionType(
            LayoutTransition.CHANGING
        )
    }

    /**
     * The response is captured when the listener is set, so the filter screen gets the listing
     * from the last non-empty fetch. It also gets the current filters, and returns through request
     * code 10001.
     */
    private fun bindFilterButton(
        filterButton: FloatingActionButton?,
        pOfferVehicleListingResponse: OfferVehicleListingResponse?
    ) {
        // With no host button or no listing there is nothing to bind, and any earlier listener
        // stays.
        if (filterButton == null || pOfferVehicleListingResponse == null) return

        filterButton.setOnClickListener { v: View? ->
            val filterScreen =
                Intent(activity, FiltersActivity::class.java)

            val bundle = Bundle()
            bundle.putSerializable(
                OfferVehicleListingResponse::class.java.getSimpleName(),
                pOfferVehicleListingResponse
            )

            val request = mFetchVehicleRequest.provideFetchVehicleRequest()
            if (request.filterDetails != null) bundle.putSerializable(
                FilterDetailsRequest::class.java.getSimpleName(),
                request.filterDetails
            )
            // The bundle is keyed by the host activity's class simple name, and the entries inside
            // it by the response and filter class simple names.
            filterScreen.putExtra(
                activity!!.javaClass.simpleName,
                bundle
            )
            startActivityForResult(
                filterScreen,
                10001
            )
        }
    }
}

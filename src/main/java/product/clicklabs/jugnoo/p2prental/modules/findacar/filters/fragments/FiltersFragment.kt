/*
 * Builds a vehicle-filter screen from a listing response and returns the user's choices to the
 * host activity as an activity result. onAttach injects the dependencies. onActivityCreated then
 * wires the toolbar buttons, reads the listing response from the activity intent and builds one
 * collapsible section for each non-empty filter list in that response. Each section gets its own
 * FilterAdapter, and earlier choices are restored from the injected transport's fetch request.
 * Apply gathers every adapter's selected value into a FilterDetailsRequest and finishes with
 * RESULT_OK; clear returns a request built with the no-argument constructor the same way.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.filters.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarVehicleListing
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.adapters.FilterAdapter
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.viewmodels.FilterViewModel
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FilterDetailsRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.OfferVehicleListingResponse
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment

/**
 * Holds six parallel filter sections: regions, distance, fuel type, transmission, rating and
 * seats. Each has a layout container, a setup method, a toggle method and an adapter field, and
 * all six follow the same pattern.
 */
class FiltersFragment : P2PBaseFragment() {

    /**
     * Filled only by readIntentExtras. setupFilterSections reads it right afterwards, so a
     * launching bundle without this entry makes that read throw, because the property is lateinit.
     */
    private lateinit var mOfferVehicleListingResponse: OfferVehicleListingResponse
    /**
     * Set from the launching bundle when it carries a FilterDetailsRequest entry, and null
     * otherwise.
     */
    private var filterRequest: FilterDetailsRequest? = null

    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory

    private var filterViewModel: FilterViewModel? = null

    companion object {
        fun newInstance() = FiltersFragment()
    }

    /**
     * Each adapter starts as an empty placeholder and is replaced only when its section is set up.
     * Hidden sections keep the placeholder, so buildFilterRequest, restoreAdapterSelections and
     * updateClearFilterButton can still call all six adapters without null checks.
     */
    private var distanceAdapter: FilterAdapter = FilterAdapter()
    private var regionsAdapter: FilterAdapter = FilterAdapter()
    private var ratingAdapter: FilterAdapter = FilterAdapter()
    private var seatsAdapter: FilterAdapter = FilterAdapter()
    private var fuelTypeAdapter: FilterAdapter = FilterAdapter()
    private var transmissionAdapter: FilterAdapter = FilterAdapter()

    /**
     * Injected in onAttach. Its fetch request's filterDetails is the source of the selections that
     * restoreAdapterSelections pre-applies.
     */
    @Inject
    lateinit var mFetchVehicleRequest: InjectTransport;

    /**
     * Fills the distance section: its title, a vertical list, an adapter over the response's
     * distances, and a click handler on the title bar that expands or collapses the list.
     */
    private fun setupDistanceFilter() {

        requireView().findViewById<View>(R.id.lyDistance)
            .findViewById<TextView>(R.id.tvFilterItemTitle).text =
            getString(R.string.rental_screen_tv_distance)
        requireView().findViewById<View>(R.id.lyDistance).findViewById<RecyclerView>(R.id.rvFiltersItems).layoutManager =
            LinearLayoutManager(context)
        // Uses the two-argument constructor with a format resource, as the rating and seats
        // sections do; regions, fuel type and transmission pass only their list.
        distanceAdapter = FilterAdapter(
            mOfferVehicleListingResponse.filterDetailsResponse.distances,
            R.string.rental_screen_tv_distance_format
        )
        requireView().findViewById<View>(R.id.lyDistance).findViewById<RecyclerView>(R.id.rvFiltersItems).adapter =
            distanceAdapter
        requireView().findViewById<View>(R.id.lyDistance).findViewById<RelativeLayout>(R.id.rlFilterTitleBar)
            .setOnClickListener {
                toggleDistanceFilter(this@FiltersFragment, it)
            }


    }

    /**
     * Flips the distance list between VISIBLE and GONE and sets the title bar marker to "+" when
     * collapsed or "-" when expanded. Any other visibility, such as INVISIBLE, matches no branch
     * and leaves the section unchanged, so the first tap depends on the list's visibility in the
     * layout.
     */
    private fun toggleDistanceFilter(fragment: FiltersFragment, view: View) {
        when (fragment.requireView().findViewById<View>(R.id.lyDistance)
            .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility) {
            View.VISIBLE -> {
                fragment.requireView().findViewById<View>(R.id.lyDistance)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.lyDistance)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "+"
            }
            View.GONE -> {
                fragment.requireView().findViewById<View>(R.id.lyDistance)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.lyDistance)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "-"
            }
        }

    }

    /**
     * Pushes the previously requested filter values into the adapters. It must run after the setup
     * methods have replaced the placeholders, or the selections would land on adapters that are
     * then discarded. Each adapter also receives its section's title bar view.
     */
    @Synchronized
    private fun restoreAdapterSelections() {
        // The isInitialized check avoids an exception if injection has not happened. When
        // filterDetails is null, nothing is restored and the adapters keep their initial state.
        if (this::mFetchVehicleRequest.isInitialized && mFetchVehicleRequest.provideFetchVehicleRequest().filterDetails != null) {
            seatsAdapter.applySelection(mFetchVehicleRequest.provideFetchVehicleRequest().filterDetails?.seat, requireView().findViewById<View>(R.id.lyseats).findViewById(R.id.rlFilterTitleBar))
            distanceAdapter.applySelection(mFetchVehicleRequest.provideFetchVehicleRequest().filterDetails?.distance, requireView().findViewById<View>(R.id.lyDistance).findViewById(R.id.rlFilterTitleBar))
            fuelTypeAdapter.applySelection(mFetchVehicleRequest.provideFetchVehicleRequest().filterDetails?.fuelType, requireView().findViewById<View>(R.id.lyFuelType).findViewById(R.id.rlFilterTitleBar))
            ratingAdapter.applySelection(mFetchVehicleRequest.provideFetchVehicleRequest().filterDetails?.rating, requireView().findViewById<View>(R.id.lyRating).findViewById(R.id.rlFilterTitleBar))
            regionsAdapter.applySelection(mFetchVehicleRequest.provideFetchVehicleRequest().filterDetails?.regionName, requireView().findViewById<View>(R.id.lyRegions).findViewById(R.id.rlFilterTitleBar))
            transmissionAdapter.applySelection(mFetchVehicleRequest.provideFetchVehicleRequest().filterDetails?.transmissionType, requireView().findViewById<View>(R.id.lyTransmissionType).findViewById(R.id.rlFilterTitleBar))
        }
    }

    /**
     * Fills the fuel type section the same way as distance, with an adapter that has no format
     * resource.
     */
    private fun setupFuelTypeFilter() {
        requireView().findViewById<View>(R.id.lyFuelType)
            .findViewById<TextView>(R.id.tvFilterItemTitle).text =
            getString(R.string.rental_screen_tv_fueltype)
        requireView().findViewById<View>(R.id.lyFuelType).findViewById<RecyclerView>(R.id.rvFiltersItems).layoutManager =
            LinearLayoutManager(context)
        fuelTypeAdapter =
            FilterAdapter(mOfferVehicleListingResponse.filterDetailsResponse.fuelTypes)
        requireView().findViewById<View>(R.id.lyFuelType).findViewById<RecyclerView>(R.id.rvFiltersItems).adapter =
            fuelTypeAdapter
        requireView().findViewById<View>(R.id.lyFuelType).findViewById<RelativeLayout>(R.id.rlFilterTitleBar)
            .setOnClickListener {
                toggleFuelTypeFilter(this@FiltersFragment, it)
            }
    }

    /**
     * Same toggle rule as the distance section: GONE becomes VISIBLE with "-", VISIBLE becomes
     * GONE with "+", and any other visibility is ignored.
     */
    private fun toggleFuelTypeFilter(fragment: FiltersFragment, view: View) {
        when (fragment.requireView().findViewById<View>(R.id.lyFuelType)
            .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility) {
            View.VISIBLE -> {
                fragment.requireView().findViewById<View>(R.id.lyFuelType)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.lyFuelType)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "+"
            }
            View.GONE -> {
                fragment.requireView().findViewById<View>(R.id.lyFuelType).findViewById<RecyclerView>(R.id.rvFiltersItems).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.lyFuelType).findViewById<TextView>(R.id.tvExpandContract).text =
                    "-"
            }
        }

    }

    /**
     * Fills the rating section; its adapter gets the ratings list plus a ratings format resource.
     */
    private fun setupRatingFilter() {
        requireView().findViewById<View>(R.id.lyRating)
            .findViewById<TextView>(R.id.tvFilterItemTitle).text =
            getString(R.string.txt_ratings)
        requireView().findViewById<View>(R.id.lyRating).findViewById<RecyclerView>(R.id.rvFiltersItems).layoutManager =
            LinearLayoutManager(context)
        ratingAdapter = FilterAdapter(
            mOfferVehicleListingResponse.filterDetailsResponse.ratings,
            R.string.find_a_car_screen_tv_ratings_format
        )
        requireView().findViewById<View>(R.id.lyRating).findViewById<RecyclerView>(R.id.rvFiltersItems).adapter =
            ratingAdapter
        requireView().findViewById<View>(R.id.lyRating).findViewById<RelativeLayout>(R.id.rlFilterTitleBar)
            .setOnClickListener {
                toggleRatingFilter(this@FiltersFragment, it)
            }
    }

    /**
     * Expands or collapses the rating list and updates its "+" or "-" marker. Only VISIBLE and
     * GONE are handled.
     */
    private fun toggleRatingFilter(fragment: FiltersFragment, view: View) {
        when (fragment.requireView().findViewById<View>(R.id.lyRating)
            .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility) {
            View.VISIBLE -> {
                fragment.requireView().findViewById<View>(R.id.lyRating)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.lyRating)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "+"
            }
            View.GONE -> {
                fragment.requireView().findViewById<View>(R.id.lyRating)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.lyRating)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "-"
            }
        }

    }

    /**
     * Fills the regions section with an adapter over the region list and no format resource.
     */
    private fun setupRegionsFilter() {
        requireView().findViewById<View>(R.id.lyRegions)
            .findViewById<TextView>(R.id.tvFilterItemTitle).text =
            getString(R.string.rental_screen_tv_region)
        requireView().findViewById<View>(R.id.lyRegions)
            .findViewById<RecyclerView>(R.id.rvFiltersItems).layoutManager =
            LinearLayoutManager(context)
        regionsAdapter = FilterAdapter(mOfferVehicleListingResponse.filterDetailsResponse.regions)
        requireView().findViewById<View>(R.id.lyRegions)
            .findViewById<RecyclerView>(R.id.rvFiltersItems).adapter = regionsAdapter
        requireView().findViewById<View>(R.id.lyRegions).findViewById<RelativeLayout>(R.id.rlFilterTitleBar)
            .setOnClickListener {
                toggleRegionsFilter(this@FiltersFragment, it)
            }
    }

    /**
     * Expands or collapses the regions list, with the same two-state rule and marker text as the
     * other sections.
     */
    private fun toggleRegionsFilter(fragment: FiltersFragment, view: View) {


        when (fragment.requireView().findViewById<View>(R.id.lyRegions)
            .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility) {
            View.VISIBLE -> {
                fragment.requireView().findViewById<View>(R.id.lyRegions)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.lyRegions)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "+"
            }
            View.GONE -> {
                fragment.requireView().findViewById<View>(R.id.lyRegions)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.lyRegions)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "-"
            }
        }

    }

    /**
     * Fills the seats section, whose container id is lyseats; its adapter gets a seat format
     * resource.
     */
    private fun setupSeatsFilter() {
        requireView().findViewById<View>(R.id.lyseats)
            .findViewById<TextView>(R.id.tvFilterItemTitle).text =
            getString(R.string.rental_screen_tv_seats)
        requireView().findViewById<View>(R.id.lyseats).findViewById<RecyclerView>(R.id.rvFiltersItems).layoutManager =
            LinearLayoutManager(context)
        seatsAdapter = FilterAdapter(
            mOfferVehicleListingResponse.filterDetailsResponse.seats,
            R.string.rental_screen_tv_seat_format
        )
        requireView().findViewById<View>(R.id.lyseats).findViewById<RecyclerView>(R.id.rvFiltersItems).adapter =
            seatsAdapter
        requireView().findViewById<View>(R.id.lyseats).findViewById<RelativeLayout>(R.id.rlFilterTitleBar)
            .setOnClickListener {
                toggleSeatsFilter(this@FiltersFragment, it)
            }

    }

    /**
     * Expands or collapses the seats list and switches its marker between "+" and "-".
     */
    private fun toggleSeatsFilter(fragment: FiltersFragment, view: View) {


        when (fragment.requireView().findViewById<View>(R.id.lyseats)
            .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility) {
            View.VISIBLE -> {
                fragment.requireView().findViewById<View>(R.id.lyseats)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.lyseats)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "+"
            }
            View.GONE -> {
                fragment.requireView().findViewById<View>(R.id.lyseats)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.lyseats)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "-"
            }
        }

    }

    /**
     * Fills the transmission section with an adapter over the transmission types and no format
     * resource.
     */
    private fun setupTransmissionFilter() {
        requireView().findViewById<View>(R.id.lyTransmissionType)
            .findViewById<TextView>(R.id.tvFilterItemTitle).text =
            getString(R.string.rental_screen_tv_transmission)
        requireView().findViewById<View>(R.id.lyTransmissionType).findViewById<RecyclerView>(R.id.rvFiltersItems).layoutManager =
            LinearLayoutManager(context)
        transmissionAdapter =
            FilterAdapter(mOfferVehicleListingResponse.filterDetailsResponse.transmissionTypes)
        requireView().findViewById<View>(R.id.lyTransmissionType).findViewById<RecyclerView>(R.id.rvFiltersItems).adapter =
            transmissionAdapter
        requireView().findViewById<View>(R.id.lyTransmissionType).findViewById<RelativeLayout>(R.id.rlFilterTitleBar)
            .setOnClickListener {
                toggleTransmissionFilter(this@FiltersFragment, it)
            }
    }

    /**
     * Expands or collapses the transmission list with the same VISIBLE/GONE rule.
     */
    private fun toggleTransmissionFilter(fragment: FiltersFragment, view: View) {
        when (fragment.requireView().findViewById<View>(R.id.lyTransmissionType)
            .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility) {
            View.VISIBLE -> {
                fragment.requireView().findViewById<View>(R.id.lyTransmissionType)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.lyTransmissionType)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "+"
            }
            View.GONE -> {
                fragment.requireView().findViewById<View>(R.id.lyTransmissionType)
                    .findViewById<RecyclerView>(R.id.rvFiltersItems).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.lyTransmissionType)
                    .findViewById<TextView>(R.id.tvExpandContract).text = "-"
            }
        }

    }

    /**
     * The extras live in a nested bundle stored under FindACarVehicleListing's simple class name.
     * Inside it, each object is stored under its own class's simple name. If the activity, the
     * nested bundle or a key is missing, the matching field is left as it was.
     */
    private fun readIntentExtras() {
        activity?.intent?.getBundleExtra(FindACarVehicleListing::class.java.simpleName)
            ?.let { bundle: Bundle? ->
                if (bundle != null) {
                    if (bundle.containsKey(OfferVehicleListingResponse::class.java.simpleName)) {
                        mOfferVehicleListingResponse =
                            bundle.getSerializable(OfferVehicleListingResponse::class.java.simpleName) as OfferVehicleListingResponse
                    }
                }

                if (bundle != null) {
                    if (bundle.containsKey(FilterDetailsRequest::class.java.simpleName)) {
                        filterRequest =
                            bundle.getSerializable(FilterDetailsRequest::class.java.simpleName) as FilterDetailsRequest
                    }
                }
            }

    }


    /**
     * The arguments are positional, in the order seats, distance, rating, region, fuel type,
     * transmission, and must follow FilterDetailsRequest's parameter order. Swapping two arguments
     * of the same type would compile and silently send values under the wrong filter. Sections
     * that were hidden pass whatever their placeholder adapter reports.
     */
    private fun buildFilterRequest(): FilterDetailsRequest {
        return FilterDetailsRequest(
            seatsAdapter.selectedValue(),
            distanceAdapter.selectedValue(),
            ratingAdapter.selectedValue(),
            regionsAdapter.selectedValue(),
            fuelTypeAdapter.selectedValue(),
            transmissionAdapter.selectedValue()
        )
    }

    /**
     * For each filter list, a non-empty list shows its container and builds the section, while an
     * empty list hides the container and skips setup. For example, with no regions but three
     * distances, lyRegions is GONE and regionsAdapter stays the empty placeholder, while the
     * distance section is built. Selections are restored only after all six lists are handled.
     */
    private fun setupFilterSections() {
        if (mOfferVehicleListingResponse.filterDetailsResponse.regions.isNotEmpty()) {
            requireView().findViewById<View>(R.id.lyRegions).visibility = View.VISIBLE
            setupRegionsFilter()
        } else if (mOfferVehicleListingResponse.filterDetailsResponse.regions.isEmpty()) {
            requireView().findViewById<View>(R.id.lyRegions).visibility = View.GONE
        }
        if (mOfferVehicleListingResponse.filterDetailsResponse.distances.isNotEmpty()) {
            requireView().findViewById<View>(R.id.lyDistance).visibility = View.VISIBLE
            setupDistanceFilter()
        } else if (mOfferVehicleListingResponse.filterDetailsResponse.distances.isEmpty()) {
            requireView().findViewById<View>(R.id.lyDistance).visibility = View.GONE
        }
        if (mOfferVehicleListingResponse.filterDetailsResponse.fuelTypes.isNotEmpty()) {
            requireView().findViewById<View>(R.id.lyFuelType).visibility = View.VISIBLE
            setupFuelTypeFilter()
        } else if (mOfferVehicleListingResponse.filterDetailsResponse.fuelTypes.isEmpty()) {
            requireView().findViewById<View>(R.id.lyFuelType).visibility = View.GONE
        }
        if (mOfferVehicleListingResponse.filterDetailsResponse.transmissionTypes.isNotEmpty()) {
            requireView().findViewById<View>(R.id.lyTransmissionType).visibility = View.VISIBLE
            setupTransmissionFilter()
        } else if (mOfferVehicleListingResponse.filterDetailsResponse.transmissionTypes.isEmpty()) {
            requireView().findViewById<View>(R.id.lyTransmissionType).visibility = View.GONE
        }
        if (mOfferVehicleListingResponse.filterDetailsResponse.ratings.isNotEmpty()) {
            requireView().findViewById<View>(R.id.lyRating).visibility = View.VISIBLE
            setupRatingFilter()
        } else if (mOfferVehicleListingResponse.filterDetailsResponse.ratings.isEmpty()) {
            requireView().findViewById<View>(R.id.lyRating).visibility = View.GONE
        }
        if (mOfferVehicleListingResponse.filterDetailsResponse.seats.isNotEmpty()) {
            requireView().findViewById<View>(R.id.lyseats).visibility = View.VISIBLE
            setupSeatsFilter()
        } else if (mOfferVehicleListingResponse.filterDetailsResponse.seats.isEmpty()) {
            requireView().findViewById<View>(R.id.lyseats).visibility = View.GONE
        }

        restoreAdapterSelections()
    }

    /**
     * Sets the toolbar title and connects back, apply and clear. requireView is available here
     * because this runs from onActivityCreated, after onCreateView has returned the layout.
     */
    private fun setupToolbarAndButtons() {
        requireView().findViewById<TextView>(R.id.actionbar_title).text =
            getString(R.string.filters_screen_tv_preferences_txt)
        requireView().findViewById<ImageView>(R.id.bt_back).setOnClickListener {
            onBackClicked(this@FiltersFragment, it)
        }
        requireView().findViewById<TextView>(R.id.ivApplyFilter).setOnClickListener {
            applyFilters(this@FiltersFragment, it)
        }

        requireView().findViewById<FloatingActionButton>(R.id.clearFilterButton)
            .setOnClickListener {
                clearFilters(this@FiltersFragment, it)
            }
    }

    /**
     * Finishes without calling setResult, so the caller receives whatever result was set earlier,
     * which is RESULT_CANCELED if none was.
     */
    private fun onBackClicked(fragment: FiltersFragment, view: View) {
        fragment.activity?.finish()
    }

    /**
     * Reuses the activity's launching intent as the result data and stores the built request under
     * the host activity's simple class name. The double-bang operators throw if the fragment is
     * detached from its activity or the activity has no intent.
     */
    private fun applyFilters(fragment: FiltersFragment, it: View) {
        val intent = fragment.activity?.intent
        intent!!.putExtra(fragment.activity!!.javaClass.simpleName, fragment.buildFilterRequest())
        fragment.activity?.setResult(Activity.RESULT_OK, intent)
        fragment.activity?.finish()
    }

    /**
     * Returns a FilterDetailsRequest built with its no-argument constructor, under the same key
     * and with RESULT_OK. The caller therefore receives a clear as a successful result carrying
     * that default request, not as a cancel.
     */
    private fun clearFilters(fragment: FiltersFragment, it: View) {
        val intent = fragment.activity?.intent
        intent!!.putExtra(fragment.activity!!.javaClass.simpleName, FilterDetailsRequest())
        fragment.activity?.setResult(Activity.RESULT_OK, intent)
        fragment.activity?.finish()
    }

    /**
     * The order matters. Buttons are wired first, then the activity-scoped view model is fetched.
     * Next come the intent extras, and only then the sections, because setupFilterSections reads
     * mOfferVehicleListingResponse.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbarAndButtons()
        activity?.let {
            // Scoping the view model to the activity means it is shared with anything else in that
            // activity that requests FilterViewModel from the same factory.
            filterViewModel = ViewModelProvider(it, mViewModelFactory).get(FilterViewModel::class.java)
        }

        readIntentExtras()
        setupFilterSections()
    }

    /**
     * Injection runs before super.onAttach, so mViewModelFactory and mFetchVehicleRequest are set
     * before any lifecycle callback that reads them.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.filter_fragment, container, false)
    }

    /**
     * Shows the clear button whenever a filter is reported as applied. Otherwise it keeps the
     * button visible while any of the six adapters still has a selection. For example, if the seat
     * choice is removed but a distance is still selected, the button stays; it is hidden only when
     * no adapter reports a selection.
     */
    @Synchronized
    fun updateClearFilterButton(filterApplied: Boolean) {
        if (filterApplied) {
            requireView().findViewById<FloatingActionButton>(R.id.clearFilterButton).visibility = View.VISIBLE
        } else if (!filterApplied) {
            if (seatsAdapter.hasSelection() || distanceAdapter.hasSelection() || fuelTypeAdapter.hasSelection() || ratingAdapter.hasSelection() || regionsAdapter.hasSelection() || transmissionAdapter.hasSelection()) {
                requireView().findViewById<FloatingActionButton>(R.id.clearFilterButton).visibility = View.VISIBLE
            }else
                requireView().findViewById<FloatingActionButton>(R.id.clearFilterButton).visibility = View.GONE
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}

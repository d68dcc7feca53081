/*
 * Shows saved and recent places while the search text is empty, and server suggestions once text
 * is typed, swapping the two lists by visibility. Typing is debounced on a main-thread Handler. A
 * tapped suggestion is looked up for its coordinates, recorded in the local history as a recent
 * place, and then either handed to the host or, when savingAs is set, saved as home, work or a
 * place. Every event for the host goes through the SearchListActionsHandler that the hosting
 * Activity must implement, which onAttach checks. The mode, text and hint come from the arguments
 * Bundle.
 */
package product.clicklabs.jugnoo.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.adapters.RecentSavedPlacesAdapter
import product.clicklabs.jugnoo.adapters.SearchListAdapter
import product.clicklabs.jugnoo.apis.PlaceDetailCallback
import product.clicklabs.jugnoo.apis.PlacesCallback
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.PlaceDetailsResponse
import product.clicklabs.jugnoo.retrofit.model.PlacesAutocompleteResponse
import product.clicklabs.jugnoo.retrofit.model.Prediction
import product.clicklabs.jugnoo.room.DBObject
import product.clicklabs.jugnoo.room.apis.DBCoroutine
import product.clicklabs.jugnoo.room.model.SearchLocation
import product.clicklabs.jugnoo.utils.MapUtils
import product.customer.alfa.R
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Finds a place for the pickup or the drop: the saved and recent places first, and what the
 * server suggests for the text typed. The host hears of it through
 * SearchListAdapter.SearchListActionsHandler. Saving home, work or another place goes through the
 * same search.
 */
class PlaceSearchListFragment : Fragment(), RecentSavedPlacesAdapter.Callback {

    /**
     * value is what the arguments store; fromOrdinal maps an unknown value to DROP, the same
     * default that searchMode uses.
     */
    enum class PlaceSearchMode(private val value: Int) {
        PICKUP(0),
        DROP(1),
        PICKUP_AND_DROP(2);

        fun getOrdinal(): Int = value

        companion object {
            fun fromOrdinal(value: Int): PlaceSearchMode = values().firstOrNull { it.value == value } ?: DROP
        }
    }

    private lateinit var handler: SearchListAdapter.SearchListActionsHandler
    private lateinit var recentAdapter: RecentSavedPlacesAdapter
    private lateinit var searchAdapter: SearchListAdapter
    /**
     * Runs on the main looper, so delayed searches run on the UI thread and can touch views.
     */
    private val delay = Handler(Looper.getMainLooper())
    /**
     * The one search waiting to run, kept so that the next keystroke or onDestroyView can cancel
     * it.
     */
    private var pendingSearch: Runnable? = null
    /** When set, the next place chosen is saved as this kind instead of being used. */
    private var savingAs: SearchResult.Type? = null

    /**
     * Read from the arguments on every access; requireArguments throws when the fragment has no
     * arguments.
     */
    val searchMode: PlaceSearchMode
        get() = PlaceSearchMode.fromOrdinal(requireArguments().getInt(KEY_MODE, PlaceSearchMode.DROP.getOrdinal()))

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at once when the host does not implement the callback interface, since every later
        // event goes through handler.
        handler = context as? SearchListAdapter.SearchListActionsHandler
            ?: throw IllegalStateException("context not implementing SearchListAdapter.SearchListActionsHandler")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_place_search_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recentList = view.findViewById<RecyclerView>(R.id.rvRecentSaved)
        recentList.layoutManager = LinearLayoutManager(requireContext())
        recentAdapter = RecentSavedPlacesAdapter(recentList, this)
        recentList.adapter = recentAdapter
        val searchList = view.findViewById<RecyclerView>(R.id.rvSearchResults)
        searchList.layoutManager = LinearLayoutManager(requireContext())
        searchAdapter = SearchListAdapter { fetchPlace(it) }
        searchList.adapter = searchAdapter

        val field = view.findViewById<EditText>(R.id.etSearch)
        // An explicit hint argument wins; otherwise PICKUP gets the pickup text, and DROP and
        // PICKUP_AND_DROP get the destination text.
        field.hint = requireArguments().getString(KEY_HINT) ?: getString(
            if (searchMode == PlaceSearchMode.PICKUP) R.string.place_search_list_screen_et_enter_pickup
            else R.string.place_search_list_screen_et_enter_destination)
        // The text is set before the watcher is added, so the initial text starts no search.
        field.setText(requireArguments().getString(KEY_TEXT, ""))
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The host gets the raw text and the search gets the trimmed text, so typing only
                // spaces counts as empty and shows the saved list.
                handler.onTextChange(s.toString())
                scheduleSearch(s.toString().trim())
            }
        })
        // Fills the saved and recent list once the view exists; it is filled again after each save
        // or delete.
        refreshRecentAndSaved()
    }

    override fun onDestroyView() {
        // Cancels a search still waiting, so that no request starts after the view is gone.
        pendingSearch?.let { delay.removeCallbacks(it) }
        super.onDestroyView()
    }

    /** Searches 300 ms after the user stops typing; an empty text shows the saved and recent places. */
    private fun scheduleSearch(text: String) {
        // Each keystroke cancels the previous timer, so typing "delhi" quickly sends one request
        // for "delhi", not five.
        pendingSearch?.let { delay.removeCallbacks(it) }
        // Without a view there is nothing to show, so no search is scheduled.
        val root = view ?: return
        root.findViewById<View>(R.id.rvRecentSaved).visibility = if (text.isEmpty()) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.rvSearchResults).visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        if (text.isEmpty()) return
        // The Runnable captures text, so the search uses the text as it was when this timer was
        // set.
        pendingSearch = Runnable { search(text) }.also { delay.postDelayed(it, 300) }
    }

    private fun setLoading(loading: Boolean) {
        view?.findViewById<ProgressBar>(R.id.pbSearch)?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun search(text: String) {
        handler.onSearchPre()
        handler.showLoader()
        setLoading(true)
        // The text goes out with the location held in Data, formatted as "latitude,longitude".
        val around = LatLng(Data.latitude, Data.longitude)
        val params = hashMapOf("input" to text, "location" to "${around.latitude},${around.longitude}")
        RestClient.getApiService().placesAutocomplete(params, object : Callback<PlacesAutocompleteResponse> {
            override fun success(result: PlacesAutocompleteResponse, response: Response) {
                // A null predictions list counts as no results.
                predictionsCallback.onPredictionsReceived(result.predictions ?: emptyList())
            }

            override fun failure(error: RetrofitError) {
                predictionsCallback.onFailure()
            }
        })
    }

    private val predictionsCallback = object : PlacesCallback {
        // Hides both the local progress bar and the host's loader, replaces the adapter's rows,
        // reports the count, and then tells the host whether the result was empty.
        override fun onPredictionsReceived(predictions: List<Prediction>) {
            setLoading(false)
            handler.onSearchPost()
            handler.hideLoader()
            searchAdapter.setPredictions(predictions)
            handler.onNotifyDataSetChanged(predictions.size)
            handler.onCountChanged(predictions.size)
            if (predictions.isEmpty()) handler.onEmpty() else handler.onDataLoaded()
        }

        override fun onFailure() {
            setLoading(false)
            handler.onSearchPost()
            handler.hideLoader()
            handler.onNetworkError()
            // getString needs the fragment to be attached; the other calls use only handler, which
            // onAttach has already set.
            if (isAdded) handler.onError(getString(R.string.alert_connection_lost_please_try_again), 0)
        }
    }

    /**
     * A suggestion has no coordinates, so a second request by place_id fetches them before the
     * place can be used.
     */
    private fun fetchPlace(prediction: Prediction) {
        handler.onPlaceSearchPre()
        setLoading(true)
        RestClient.getApiService().placeDetails(hashMapOf("place_id" to prediction.placeId),
            object : Callback<PlaceDetailsResponse> {
                override fun success(result: PlaceDetailsResponse, response: Response) {
                    placeCallback.onSuccess(result)
                }

                override fun failure(error: RetrofitError) {
                    placeCallback.onFailure()
                }
            })
    }

    private val placeCallback = object : PlaceDetailCallback {
        override fun onSuccess(placeDetailsResponse: PlaceDetailsResponse) {
            setLoading(false)
            handler.onPlaceSearchPost()
            // A response without a result goes down the failure path.
            val place = placeDetailsResponse.result ?: return onFailure()
            val location = place.geometry.location
            val searchResult = SearchResult(place.name, place.formattedAddress, place.placeId, location.lat, location.lng)
            // Every place looked up is stored as a RECENT history row with the current time, even
            // when it is then saved as home or work; without a database it is not recorded.
            DBObject.getDatabase()?.let {
                DBCoroutine.insertSearchLocation(it, SearchLocation(location.lat, location.lng, place.name,
                    place.formattedAddress, place.placeId, System.currentTimeMillis(), SearchResult.Type.RECENT.ordinal))
            }
            choose(searchResult)
        }

        override fun onFailure() {
            setLoading(false)
            handler.onPlaceSearchPost()
            handler.onPlaceSearchError()
        }
    }

    private fun choose(searchResult: SearchResult) {
        // savingAs is cleared before saving, so only the next chosen place is saved and later
        // choices go to the host again.
        val kind = savingAs
        if (kind != null) {
            savingAs = null
            HomeUtil.savePlace(requireContext(), searchResult, kind)
            // Clearing the text fires the watcher, which hides the suggestions and shows the saved
            // list; the refresh then adds the new place to that list.
            view?.findViewById<EditText>(R.id.etSearch)?.setText("")
            refreshRecentAndSaved()
            handler.onPlaceSaved()
            return
        }
        // The host receives the same place through three callbacks in a row; only onPlaceSelected
        // also carries the mode.
        handler.onPlaceClick(searchResult)
        handler.onAutoCompleteResult(searchResult)
        handler.onPlaceSelected(searchResult, searchMode)
    }

    /** Saved places first, then the latest searched ones, and ways to add home, work or a place. */
    fun refreshRecentAndSaved() {
        // Does nothing once the fragment is detached; the saved places are read at once, the
        // history later through a callback.
        val context = context ?: return
        val saved = HomeUtil.getSavedPlaces(context)
        DBObject.getDatabase()?.let { db ->
            DBCoroutine.getSearchLocations(db, object : DBCoroutine.SearchLocationCallback {
                override fun onResult(searchLocations: List<SearchLocation>) {
                    // The history arrives later; if the view has been destroyed in the meantime,
                    // the list is left alone.
                    if (view == null) return
                    val items = ArrayList<Any>()
                    if (saved.isNotEmpty()) {
                        items.add(RecentSavedPlacesAdapter.PlacesHeaderDatum(getString(R.string.place_search_list_screen_tv_saved_places)))
                        items.addAll(saved)
                    }
                    // false keeps saved places out of the recent section, since they already have
                    // their own.
                    val recent = getRecentSearchResults(context, searchLocations, false)
                    if (recent.isNotEmpty()) {
                        items.add(RecentSavedPlacesAdapter.PlacesHeaderDatum(getString(R.string.place_search_list_screen_tv_recent_places)))
                        // Recent places are ordered nearest first from the location in Data; saved
                        // places keep their stored order.
                        items.addAll(sortSearchResults(recent, LatLng(Data.latitude, Data.longitude)))
                    }
                    // Only the pickup search offers the current-location row.
                    if (searchMode == PlaceSearchMode.PICKUP) items.add(RecentSavedPlacesAdapter.SetLocationOnMapDatum())
                    // The footer gets the first saved HOME and WORK addresses, or an empty string
                    // when none is saved.
                    items.add(RecentSavedPlacesAdapter.FooterAddPlaces(
                        saved.firstOrNull { it.getType() == SearchResult.Type.HOME }?.address ?: "",
                        saved.firstOrNull { it.getType() == SearchResult.Type.WORK }?.address ?: "", 1))
                    recentAdapter.setDatumList(items)
                }
            })
        }
    }

    /** The pickup's address in the field, when this search is for the pickup. */
    fun updatePickupAddress() {
        // Only the hint changes, not the text, so the field stays empty for typing.
        if (searchMode == PlaceSearchMode.PICKUP) {
            Data.autoData?.getSearchResult()?.let { view?.findViewById<EditText>(R.id.etSearch)?.hint = it.address }
        }
    }

    /** The drop's address in the field, when this search is for the drop. */
    fun updateDropAddress() {
        if (searchMode == PlaceSearchMode.DROP) {
            Data.autoData?.getDropAddress()?.let { view?.findViewById<EditText>(R.id.etSearch)?.hint = it }
        }
    }

    override fun onDeleteSavedPlace(searchResult: SearchResult) {
        HomeUtil.deleteSavedPlace(requireContext(), searchResult)
        refreshRecentAndSaved()
    }

    override fun onSavedPlaceClicked(searchResult: SearchResult) = choose(searchResult)

    override fun onAddHomeClicked() = startSaving(SearchResult.Type.HOME)

    override fun onAddWorkClicked() = startSaving(SearchResult.Type.WORK)

    override fun onAddPlaceClicked() = startSaving(SearchResult.Type.SAVED)

    /**
     * Saves a listed place directly as SAVED, with no search, unlike onAddPlaceClicked.
     */
    override fun onAddSavedPlaceClicked(searchResult: SearchResult) {
        HomeUtil.savePlace(requireContext(), searchResult, SearchResult.Type.SAVED)
        refreshRecentAndSaved()
        handler.onPlaceSaved()
    }

    override fun onSavedPlaceLongClicked(searchResult: SearchResult) {
        handler.showMessage(searchResult.address)
    }

    /** The pickup is where the user stands now. */
    override fun onSetLocationOnMapClicked() {
        // Builds a place at Data's coordinates, named and addressed with the current-location text
        // and an empty place id, and passes it through choose; while saving is pending, it becomes
        // the saved place.
        choose(SearchResult(getString(R.string.home_screen_tv_current_location), getString(R.string.home_screen_tv_current_location),
            "", Data.latitude, Data.longitude))
    }

    override fun onContinueWithoutDropClicked() {
        // The host receives null as the place, together with the mode.
        handler.onPlaceSelected(null, searchMode)
    }

    /** The next place the user finds is saved as this kind. */
    fun startSaving(type: SearchResult.Type) {
        // Only the hint and focus change here; the place found next is saved in choose.
        savingAs = type
        view?.findViewById<EditText>(R.id.etSearch)?.apply {
            hint = getString(R.string.place_search_list_screen_et_search_place_to_save)
            requestFocus()
        }
    }

    companion object {
        const val KEY_MODE = "search_mode"
        const val KEY_MODE_CLICKED = "search_mode_clicked"
        const val KEY_SINGLE = "selectSingleLocationOnly"
        const val KEY_TEXT = "search_field_text"
        const val KEY_HINT = "search_field_hint"

        /**
         * The arguments should hold KEY_MODE and may hold KEY_TEXT and KEY_HINT; without them the
         * mode is DROP and the text is empty.
         */
        @JvmStatic
        fun newInstance(args: Bundle): PlaceSearchListFragment = PlaceSearchListFragment().apply { arguments = args }

        /** The history's places as search results. */
        @JvmStatic
        fun getRecentSearchResults(context: Context, searchLocations: List<SearchLocation>, withSaved: Boolean): ArrayList<SearchResult> {
            val results = ArrayList<SearchResult>()
            searchLocations.forEach {
                // Each result keeps its history row's index as its id.
                results.add(SearchResult(it.name, it.address, it.placeId, it.slat, it.sLng).apply { setId(it.index) })
            }
            // With withSaved, the saved places are added after the history, unsorted.
            if (withSaved) results.addAll(HomeUtil.getSavedPlaces(context))
            return results
        }

        /** Nearest first from the given point. */
        @JvmStatic
        fun sortSearchResults(results: ArrayList<SearchResult>, from: LatLng?): ArrayList<SearchResult> =
            ArrayList(results.sortedBy { MapUtils.distance(it.latLng, from) })
    }
}

/*
 * Drives the home-screen panel shown before a drop location is chosen: a greeting, two quick-pick
 * location slots, a service-type grid, popular destinations, promo coupons, banners, a safety-info
 * image and a free-rides banner. Each section is built once in onViewCreated and then refilled by
 * refresh(), which reads the shared Data.autoData and Data.userData state and pushes it into the
 * adapters. Taps are forwarded to the host activity through InteractionListener, which must be
 * attached before any view work runs. The two location slots are filled asynchronously from the
 * Room database, and the click handlers read the resulting searchResultList and view tags at tap
 * time. The first database result is also what triggers the host's onPollingResumed callback.
 */
package product.clicklabs.jugnoo.home.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.country.picker.CountryPicker
import com.google.android.gms.maps.model.LatLng
import com.mimevo.analytics.GAUtils
import com.mimevo.utils.applyThemeGradient
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.text.DateFormat
import java.util.Date
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.LocationFetcher
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.adapters.BannerHomeAdapter
import product.clicklabs.jugnoo.adapters.PopularDestinationsAdapter
import product.clicklabs.jugnoo.adapters.PromoCouponHomeAdapter
import product.clicklabs.jugnoo.adapters.ServicesTypeAdapter
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.MenuInfoTags
import product.clicklabs.jugnoo.datastructure.ProductType
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.datastructure.SearchResult.Type
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.clicklabs.jugnoo.home.DeepLinkAction
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.home.OfferAndUpdatesActivity
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog
import product.clicklabs.jugnoo.retrofit.model.CustomerBanners
import product.clicklabs.jugnoo.room.DBObject
import product.clicklabs.jugnoo.room.apis.DBCoroutine
import product.clicklabs.jugnoo.room.model.SearchLocation
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.MapUtils
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivityForBanners
import product.customer.alfa.R

class InitialDropLocationFragment : BaseFragment() {

    /**
     * Kept as a field because Picasso holds its Target only weakly; without this strong reference
     * the target could be garbage-collected before the safety image arrives, and the image would
     * never be set.
     */
    private var safetyInfoTarget: Target? = null

    /**
     * Stays null until the first database callback in setLocationsData assigns it; the slot click
     * handlers and the popular-destination handler treat null as "no recent places yet".
     */
    private var searchResultList: ArrayList<SearchResult>? = null
    private var selectedCoupon: PromoCoupon? = null
    /**
     * -1 means no coupon has been picked in this fragment; it is passed to the host unchanged
     * along with selectedCoupon.
     */
    private var selectedCouponIndex: Int = -1

    /**
     * lateinit, so it is set only in onAttach; every method that uses it must run after attach or
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: InteractionListener
    private var servicesAdapter: ServicesTypeAdapter? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private var popularDestinationsAdapter: PopularDestinationsAdapter? = null
    private var promoCouponAdapter: PromoCouponHomeAdapter? = null
    private var bannerAdapter: BannerHomeAdapter? = null
    private val TAG = InitialDropLocationFragment::class.java.simpleName

    /**
     * The host context must implement InteractionListener, otherwise attaching fails at once with
     * IllegalStateException rather than failing later on the first callback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            listener = context
        } else {
            throw IllegalStateException(
                "context not implementing " +
                        "InitialDropLocationFragment.InteractionListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_initial_drop_locations, container, false)
    }

    /**
     * The order matters: the adapters are created by the setup calls before refresh(true) runs,
     * because the update methods reach them through ?. and would silently do nothing if they were
     * still null. refreshScheduleButton runs before refresh, so the schedule-button visibility set
     * later by updateLocationViews is the one that sticks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTypefaces()
        setupClickListeners()
        setupSafetyInfo()
        refreshScheduleButton()
        setupServices()
        setupPopularDestinations()
        setupPromoCoupons()
        setupBanners()
        updateMlmBanner()
        refresh(true)
    }

    /**
     * Does nothing when the view is not created or already destroyed, so the host can call it at
     * any point in the lifecycle.
     */
    fun requestRootLayout() {
        if (view != null) {
            requireView().findViewById<ConstraintLayout>(R.id.clRoot).requestLayout()
        }
    }

    private fun setupClickListeners() {
        val root = requireView()

        root.findViewById<TextView>(R.id.tvWhereToGo).setOnClickListener {
            listener.onRideCancelled()
        }

        // The slot shows the first entry of searchResultList when there is one; otherwise it acts
        // as an "add place" button whose type comes from the tag setLocationsData left on the
        // view, falling back to SAVED when no tag was set.
        root.findViewById<View>(R.id.vBgLocation1).setOnClickListener { view ->
            val searchResultList = searchResultList
            if (searchResultList != null && searchResultList.size > 0) {
                listener.onDropLocationSelected(searchResultList[0])
            } else {
                listener.openAddPlace(view.tag?.let{it as Type} ?: Type.SAVED)
            }
        }

        // Same as the first slot, but it needs at least two entries before it uses
        // searchResultList[1].
        root.findViewById<View>(R.id.vBgLocation2).setOnClickListener { view ->
            val searchResultList = searchResultList
            if (searchResultList != null && searchResultList.size > 1) {
                listener.onDropLocationSelected(searchResultList[1])
            } else {
                listener.openAddPlace(view.tag?.let{it as Type} ?: Type.SAVED)
            }
        }

        root.findViewById<AppCompatImageButton>(R.id.ivScheduleTime).setOnClickListener {
            listener.showDateTimeDialog()
        }
        // Opens the offers screen centred on the host's default location, with a right-slide
        // transition.
        root.findViewById<TextView>(R.id.tvViewAllPromo).setOnClickListener {
            requireActivity().startActivity(
                OfferAndUpdatesActivity.createIntent(requireContext(),
                    listener.getDefaultLatLng())
            )
            requireActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out)
        }
        // Re-sends the current selection without asking for a refresh; selectedCoupon may be null
        // here and the index may be -1.
        root.findViewById<TextView>(R.id.tvSelectPromo).setOnClickListener {
            listener.onPromoCouponSelected(
                selectedCoupon, selectedCouponIndex, false
            )
        }
        root.findViewById<AppCompatTextView>(R.id.tvMLMBanner).setOnClickListener {
            listener.onFreeRidesClicked()
        }
    }

    /**
     * Bold weight goes to the headings and the select-promo link; the two promo links also get the
     * theme gradient after their typeface is set.
     */
    private fun applyTypefaces() {
        val root = requireView()

        root.findViewById<TextView>(R.id.tvWelcomeMessage)
            .setTypeface(Fonts.getTypeface(requireContext()), Typeface.BOLD)

        root.findViewById<TextView>(R.id.tvWhereToGo)
            .setTypeface(Fonts.getTypeface(requireContext()))
        root.findViewById<TextView>(R.id.tvLocation1)
            .setTypeface(Fonts.getTypeface(requireContext()))
        root.findViewById<TextView>(R.id.tvLocation2)
            .setTypeface(Fonts.getTypeface(requireContext()))
        root.findViewById<TextView>(R.id.tvViewAllPromo)
            .setTypeface(Fonts.getTypeface(requireContext()))
        root.findViewById<TextView>(R.id.tvSelectPromo)
            .setTypeface(Fonts.getTypeface(requireContext()), Typeface.BOLD)
        root.findViewById<TextView>(R.id.tvEasyWithPromoCode)
            .setTypeface(Fonts.getTypeface(requireContext()))
        root.findViewById<TextView>(R.id.tvCheckNewPromo)
            .setTypeface(Fonts.getTypeface(requireContext()), Typeface.BOLD)
        root.findViewById<TextView>(R.id.tvPopularDestination)
            .setTypeface(Fonts.getTypeface(requireContext()), Typeface.BOLD)
        root.findViewById<TextView>(R.id.tvViewAllPromo).applyThemeGradient()
        root.findViewById<TextView>(R.id.tvSelectPromo).applyThemeGradient()
        root.findViewById<AppCompatTextView>(R.id.tvMLMBanner)
            .setTypeface(Fonts.getTypeface(requireContext()), Typeface.BOLD)
    }

    private fun setupBanners() {
        // The screen width in pixels is measured once here and handed to the banner adapter.
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        val context = requireContext()
        // Chooses one action per banner, checked in order. Type 6 with a YouTube URL plays in-app.
        // Any other non-empty URL that is not YouTube opens externally, whatever the type. With no
        // such URL, a deepIndex above 0 opens a deep link, and a deepIndex of 0 or below -1 shows
        // the toll tutorial. A deepIndex of exactly -1 does nothing. Example: type 3 with a
        // YouTube URL and deepIndex 2 skips both URL branches and opens deep link 2.
        val selectListener = object : BannerHomeAdapter.BannerSelectInterface {
            override fun onBannerSelected(customerBanners: CustomerBanners) {
                val type = customerBanners.type
                val videoUrl = customerBanners.url
                if (type == 6 && !TextUtils.isEmpty(videoUrl) && Utils.isYoutubeUrl(videoUrl)
                ) {
                    openVideo(videoUrl, customerBanners.title)
                } else if (!TextUtils.isEmpty(videoUrl) && !Utils.isYoutubeUrl(videoUrl)
                ) {
                    Utils.openExternalUrl(activity, videoUrl)
                } else if (customerBanners.deepIndex > 0) {
                    // The deep link is given the shared Data coordinates, while the toll dialog
                    // below uses currentLatLng(), which prefers the last known device location.
                    DeepLinkAction.open(
                        activity,
                        LatLng(Data.latitude, Data.longitude),
                        customerBanners.deepIndex
                    )
                } else if (customerBanners.deepIndex != -1) {
                    TutorialInfoDialog.showAddToll(activity!!, currentLatLng())
                }
            }
        }
        bannerAdapter = BannerHomeAdapter(width, context, Data.autoData.banners, selectListener)
        requireView().findViewById<RecyclerView>(R.id.rvBanners).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvBanners).adapter = bannerAdapter
    }


    /**
     * Sets the greeting straight away, then loads recent searches from the database and fills the
     * two location slots in a callback. When userData is null, or the database object is null,
     * nothing is updated and onPollingResumed is never called.
     */
    private fun setLocationsData(fromViewCreated: Boolean) {
        val userData = listener.getUserData()
        if (userData != null) {
            var isLoggedInIndia = false

            // Only the country code "IN" (case-insensitive) selects the first pair of greeting
            // strings; any other code, or no country, selects the "_out" variants.
            val country = CountryPicker.getCountry(requireContext())
            Log.log("country_setLocationsData", "Country: $country")
            if(country != null) {
                Log.log("countryCode_setLocationsData", "Code: ${country.code}")
            }
            if (country != null && country.code.equals("IN", ignoreCase = true)) {
                isLoggedInIndia = true
            }

            if(isLoggedInIndia) {
                // The placeholder name "user" (any case) gets a greeting with no name; any other
                // name shows only its first space-separated word, so "A B" shows "A".
                if (userData.userName.equals("user", ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.tvWelcomeMessage).text =
                        getString(R.string.home_screen_tv_hi_user_welcome_message)
                } else {
                    // Kotlin's split always returns at least one element, so split[0] is taken
                    // here; for an empty name it is the empty string.
                    val split = userData.userName.split(" ")
                    requireView().findViewById<TextView>(R.id.tvWelcomeMessage).text =
                        getString(
                            R.string.home_screen_tv_hi_user_welcome_message_format,
                            if (split.isNotEmpty()) {
                                split[0]
                            } else userData.userName
                        )
                }

            } else {
                if (userData.userName.equals("user", ignoreCase = true)) {
                    requireView().findViewById<TextView>(R.id.tvWelcomeMessage).text =
                        getString(R.string.home_screen_tv_hi_user_welcome_message_out)
                } else {
                    val split = userData.userName.split(" ")
                    requireView().findViewById<TextView>(R.id.tvWelcomeMessage).text =
                        getString(
                            R.string.home_screen_tv_hi_user_welcome_message_format_out,
                            if (split.isNotEmpty()) {
                                split[0]
                            } else userData.userName
                        )
                }
            }

            val db = DBObject.getDatabase()
            db?.apply {
                // The callback can arrive after the view has been destroyed, so it re-reads the
                // view and returns early if it is gone instead of touching stale widgets.
                DBCoroutine.getSearchLocations(db, object: DBCoroutine.SearchLocationCallback{
                    override fun onResult(searchLocations: List<SearchLocation>) {
                        val root = view?: return
                        // Merges recent searches with saved places, then orders them with
                        // sortSearchResults against the listener's current location before
                        // filtering.
                        val recentLocations: ArrayList<SearchResult> = PlaceSearchListFragment.getRecentSearchResults(requireContext(), searchLocations, false)
                        recentLocations.addAll(HomeUtil.getSavedPlaces(requireContext()))
                        val currentLatLng = listener.getCurrentLatLng()
                        val sortedRecentLocations: ArrayList<SearchResult> = PlaceSearchListFragment.sortSearchResults(recentLocations, currentLatLng)

                        // A Home or Work place counts as saved when its preference string is
                        // non-empty. isWorkAdded is a var because the no-results branch below
                        // changes it.
                        val isHomeAdded = !Prefs.with(requireContext()).getString("Home", "").equals("", ignoreCase = true)
                        var isWorkAdded = !Prefs.with(requireContext()).getString("Work", "").equals("", ignoreCase = true)

                        searchResultList = ArrayList()
                        // Keeps only places more than 1500 m from the current location. If none
                        // qualify, the whole sorted list is used instead. Example: places at 200
                        // m, 900 m and 3 km leave just the 3 km one, while places at 200 m and 900
                        // m alone keep both.
                        for (sortedRecentLocation in sortedRecentLocations) {
                            if (MapUtils.distanceBetween(sortedRecentLocation.latLng, currentLatLng) > 1500.0) { // more than 1500m
                                searchResultList?.add(sortedRecentLocation)
                            }
                        }
                        if (searchResultList?.size == 0) {
                            searchResultList = sortedRecentLocations
                        }

                        // Every rank is reset to 0 before the entries are bound or passed back as
                        // a drop selection.
                        searchResultList?.forEach {
                            it.rank = 0
                        }

                        // For ride services with popular destinations, the popular list replaces
                        // the slots, matching what updateLocationViews does.
                        if (Data.autoData.getSelectedServiceType().isRide() && Data.autoData.getPopularDestinations().size > 0) {
                            root.findViewById<Group>(R.id.groupLocation1).visibility = View.GONE
                            root.findViewById<Group>(R.id.groupLocation2).visibility = View.GONE
                        } else {
                            root.findViewById<Group>(R.id.groupLocation1).visibility = View.VISIBLE
                            root.findViewById<Group>(R.id.groupLocation2).visibility = View.VISIBLE
                        }
                        // With two or more results, both slots show results. With one result, slot
                        // 2 becomes an "add" prompt. With none, both slots become prompts. The
                        // prompt type is stored in the view tag and read later by the click
                        // handlers.
                        if (searchResultList?.size!! > 1) {
                            searchResultList!![0].bindViews(root.findViewById<TextView>(R.id.tvLocation1), root.findViewById<ImageView>(R.id.ivLocation1))
                            searchResultList!![1].bindViews(
                                root.findViewById<TextView>(R.id.tvLocation2), root.findViewById<ImageView>(
                                    R.id.ivLocation2))
                        } else if (searchResultList?.size!! > 0) {
                            searchResultList!![0].bindViews(root.findViewById<TextView>(R.id.tvLocation1), root.findViewById<ImageView>(R.id.ivLocation1))
                            // Slot 2 prompts for Home first, then Work, then a generic saved
                            // place, depending on which are already stored.
                            if (!isHomeAdded) {
                                root.findViewById<TextView>(R.id.tvLocation2).setText(R.string.home_screen_tv_add_home)
                                root.findViewById<ImageView>(R.id.ivLocation2).setImageResource(R.drawable.ic_home_location_icon)
                                root.findViewById<View>(R.id.vBgLocation2).tag = Type.HOME
                            } else if (!isWorkAdded) {
                                root.findViewById<TextView>(R.id.tvLocation2).setText(R.string.home_screen_tv_add_work)
                                root.findViewById<ImageView>(R.id.ivLocation2).setImageResource(R.drawable.ic_work_location_icon)
                                root.findViewById<View>(R.id.vBgLocation2).tag = Type.WORK
                            } else {
                                root.findViewById<TextView>(R.id.tvLocation2).setText(R.string.home_screen_tv_add_saved_place)
                                root.findViewById<ImageView>(R.id.ivLocation2).setImageResource(R.drawable.ic_other_location_icon)
                                root.findViewById<View>(R.id.vBgLocation2).tag = Type.SAVED
                            }
                        } else {
                            // Traced cases: Home not saved gives slot 1 "add home" and slot 2 "add
                            // work" (or "add saved place" if Work exists). Home saved but Work not
                            // gives slot 1 "add work"; isWorkAdded is then set to true, so slot 2
                            // becomes "add saved place" rather than a second "add work". Both
                            // saved gives "add saved place" in both slots.
                            var isHWAdded = false
                            if (!isHomeAdded) {
                                root.findViewById<TextView>(R.id.tvLocation1).setText(R.string.home_screen_tv_add_home)
                                root.findViewById<ImageView>(R.id.ivLocation1).setImageResource(R.drawable.ic_home_location_icon)
                                root.findViewById<View>(R.id.vBgLocation1).tag = Type.HOME
                                isHWAdded = true
                            } else if (!isWorkAdded) {
                                root.findViewById<TextView>(R.id.tvLocation1).setText(R.string.home_screen_tv_add_work)
                                root.findViewById<ImageView>(R.id.ivLocation1).setImageResource(R.drawable.ic_work_location_icon)
                                root.findViewById<View>(R.id.vBgLocation1).tag = Type.WORK
                                isHWAdded = true
                                isWorkAdded = true
                            } else {
                                root.findViewById<TextView>(R.id.tvLocation1).setText(R.string.home_screen_tv_add_saved_place)
                                root.findViewById<ImageView>(R.id.ivLocation1).setImageResource(R.drawable.ic_other_location_icon)
                                root.findViewById<View>(R.id.vBgLocation1).tag = Type.SAVED
                            }

                            if (!isHWAdded && !isHomeAdded) {
                                root.findViewById<TextView>(R.id.tvLocation2).setText(R.string.home_screen_tv_add_home)
                                root.findViewById<ImageView>(R.id.ivLocation2).setImageResource(R.drawable.ic_home_location_icon)
                                root.findViewById<View>(R.id.vBgLocation2).tag = Type.HOME
                            } else if (!isWorkAdded) {
                                root.findViewById<TextView>(R.id.tvLocation2).setText(R.string.home_screen_tv_add_work)
                                root.findViewById<ImageView>(R.id.ivLocation2).setImageResource(R.drawable.ic_work_location_icon)
                                root.findViewById<View>(R.id.vBgLocation2).tag = Type.WORK
                            } else {
                                root.findViewById<TextView>(R.id.tvLocation2).setText(R.string.home_screen_tv_add_saved_place)
                                root.findViewById<ImageView>(R.id.ivLocation2).setImageResource(R.drawable.ic_other_location_icon)
                                root.findViewById<View>(R.id.vBgLocation2).tag = Type.SAVED
                            }
                        }

                        // Only the refresh started from onViewCreated resumes polling, and only
                        // once the database result has been applied.
                        if (fromViewCreated) {
                            listener.onPollingResumed()
                        }
                    }

                })
            }


        }
    }

    /**
     * The banner is shown only when the stored text "mlm_customer_home_banner_text" is non-empty
     * and the FREE_RIDES menu tag is enabled; either one missing hides the whole group.
     */
    private fun updateMlmBanner() {
        view?.apply {
            val bannerText = Prefs.with(context).getString(
                "mlm_customer_home_banner_text", "")
            findViewById<AppCompatTextView>(R.id.tvMLMBanner).text = bannerText

            val showTag = JSONParser.isTagEnabled(
                MenuInfoTags.FREE_RIDES.tag)
            val isTextNonEmpty = findViewById<AppCompatTextView>(
                R.id.tvMLMBanner).text.isNotEmpty()

            findViewById<Group>(R.id.groupMLMBanner).visibility = if (isTextNonEmpty && showTag) View.VISIBLE else View.GONE

        }
    }

    private fun setupPopularDestinations() {
        val context = requireContext()

        val destinationSelectListener = object : PopularDestinationsAdapter.PopularDestinationSelectInterface {
                // Selection is made by placeId, so every entry sharing the tapped entry's placeId
                // is marked selected and all others are cleared. Out-of-range positions are
                // ignored.
                override fun onDestinationSelected(pos: Int) {
                    if (view != null) {
                        if (Data.autoData != null && Data.autoData.popularDestinations != null && pos >= 0 && pos <= Data.autoData.popularDestinations.size - 1
                        ) {
                            for (i in 0 until Data.autoData.popularDestinations.size) {
                                if (Data.autoData.popularDestinations[i].placeId == Data.autoData.popularDestinations[pos].placeId) {
                                    Data.autoData.popularDestinations[i].isSelected = true
                                } else {
                                    Data.autoData.popularDestinations[i].isSelected = false
                                }
                            }
                            popularDestinationsAdapter?.notifyDataSetChanged()
                            // The drop location is reported only after searchResultList has been
                            // set by the database callback; before that, a tap only changes the
                            // highlight. Missing coordinates become 0.0.
                            searchResultList?.let{
                                listener.onDropLocationSelected(Data.autoData.popularDestinations[pos].run {
                                    SearchResult(name, address, "", latitude?:0.0, longitude?:0.0)
                                })
                            }
                        }
                    }
                }
            }

        popularDestinationsAdapter = PopularDestinationsAdapter(context, Data.autoData.popularDestinations, destinationSelectListener)
        requireView().findViewById<RecyclerView>(R.id.rvPopularDestination).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvPopularDestination).adapter = popularDestinationsAdapter

        // Starts hidden; updateLocationViews shows it later for ride services that have popular
        // destinations.
        requireView().findViewById<Group>(R.id.groupPopularDestination).visibility = View.GONE
    }

    private fun setupPromoCoupons() {
        promoCouponAdapter = PromoCouponHomeAdapter(
            requireActivity(),
            requireView().findViewById<RecyclerView>(R.id.rvPromo),
            Data.userData.getCoupons(ProductType.AUTO, activity, true),
            object : PromoCouponHomeAdapter.Callback {
                // Returns false and shows an alert when a non-null coupon is not applicable. A
                // null coupon passes, so it can clear the selection. On success the view-all link
                // replaces the select link and the host is told without a refresh request.
                override fun onCouponSelected(position: Int, pc: PromoCoupon?): Boolean {
                    var couponSelectionSuccessful = true
                    if (pc != null && !HomeActivity.isCouponApplicable(pc)) {
                        couponSelectionSuccessful = false
                        com.mimevo.utils.Utils.showAlert(requireActivity(), requireActivity().getString(R.string.home_screen_alert_offer_not_valid_for_selected_drop_location))
                    } else {
                        selectedCouponIndex = position
                        selectedCoupon = pc
                        requireView().findViewById<TextView>(R.id.tvViewAllPromo).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvSelectPromo).visibility = View.GONE
                        listener.onPromoCouponSelected(selectedCoupon, selectedCouponIndex, false)
                    }
                    return couponSelectionSuccessful
                }

                // Lets the adapter read back the fragment's current choice, which refresh() resets
                // from the activity's request model.
                override fun getSelectedCoupon(): PromoCoupon? {
                    return selectedCoupon
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvPromo).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvPromo)
            .setAdapter(promoCouponAdapter)
    }

    /**
     * If the host returns no AutoData, the safety-info group keeps its layout visibility. An empty
     * or missing image URL hides the group.
     */
    private fun setupSafetyInfo() {
        listener.getAutoData()?.let { autoData ->
            val safetyInfo = autoData.safetyInfo

            if (!TextUtils.isEmpty(safetyInfo?.imageUrl)) {
                requireView().findViewById<Group>(R.id.groupSafetyInfo).visibility = View.VISIBLE

                safetyInfoTarget = object : Target {
                    // The bitmap may arrive after the view is gone, so the view is re-checked. The
                    // root is relaid out because the image changes the height of the panel.
                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                        view?.apply {
                            findViewById<ImageView>(R.id.ivSafetyInfoPicture).apply {
                                setImageBitmap(bitmap)
                            }
                            findViewById<ConstraintLayout>(R.id.clRoot).requestLayout()
                        }
                    }

                    override fun onBitmapFailed(errorDrawable: Drawable?) {

                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                    }
                }
                // The image is resized to 337.5 by 76.5 dp, converted to pixels, and
                // centre-cropped before it reaches the target field.
                Picasso.with(context)
                    .load(safetyInfo?.imageUrl)
                    .resize(
                        Utils.dpToPx(requireContext(), 337.5f),
                        Utils.dpToPx(requireContext(), 76.5f)
                    )
                    .centerCrop()
                    .into(safetyInfoTarget)
                requireView().findViewById<ImageView>(R.id.ivSafetyInfoPicture).setOnClickListener {
                    listener.onSafetyInfoClicked()
                }
                // Closing hides the group only until setupSafetyInfo runs again; nothing is
                // stored.
                requireView().findViewById<ImageView>(R.id.ivSafetyInfoClose).setOnClickListener {
                    requireView().findViewById<Group>(R.id.groupSafetyInfo).visibility = View.GONE
                }
            } else {
                requireView().findViewById<Group>(R.id.groupSafetyInfo).visibility = View.GONE
            }
        }
    }

    private fun setupServices() {
        servicesAdapter = ServicesTypeAdapter(
            requireContext(),
            object : ServicesTypeAdapter.ServiceSelectInterface {
                // Marks every service whose id matches the tapped one as selected. Only a service
                // that is not delivery, feed or menu becomes Data.autoData.selectedServiceType. A
                // restricted ride service refreshes the map; any other ride service logs an
                // analytics event.
                override fun onServiceSelected(pos: Int) {
                    // -1 means no explicit selection, fall back to the first service
                    val index = if (pos == -1) 0 else pos
                    for (i in 0 until Data.autoData.getServiceTypes().size) {
                        if (Data.autoData.getServiceTypes().get(i).getId() == Data.autoData.getServiceTypes().get(index).getId()) {
                            Data.autoData.getServiceTypes().get(i).setSelected(true)
                            if (!Data.autoData.getServiceTypes()[i].isDelivery && !Data.autoData.getServiceTypes()[i].isFeed && !Data.autoData.getServiceTypes()[i].isMenu) {
                                Data.autoData.selectedServiceType =
                                    Data.autoData.getServiceTypes().get(i)
                            }
                        } else {
                            Data.autoData.getServiceTypes().get(i).setSelected(false)
                        }
                    }
                    if (!Data.autoData.getServiceTypes()[index].isFeed && !Data.autoData.getServiceTypes()[index].isDelivery && !Data.autoData.getServiceTypes()[index].isMenu) {
                        if (Data.autoData.getServiceTypes()[index].isRestricted) {
                            listener.onMapRefresh()
                        } else {
                            if (Data.autoData.getSelectedServiceType() != null) {
                                GAUtils.trackEvent(
                                    "R ",
                                    Data.autoData.getSelectedServiceType().getDisplayName(),
                                    "Service Click "
                                )
                            }
                        }
                    } else {
                        // Feed, delivery and menu services each get a client id before switching
                        // apps. Delivery uses the delivery-customer id only when appType is 1, and
                        // the menus id otherwise. The remaining case, menu, uses the
                        // delivery-customer id.
                        if (Data.autoData.getServiceTypes()[index].isFeed) {
                            Data.autoData.getServiceTypes()[index].setClientId(Config.getFeedClientId())
                        } else if (Data.autoData.getServiceTypes()[index].isDelivery) {
                            if (Data.userData.appType == 1) {
                                Data.autoData.getServiceTypes()[index].setClientId(Config.getDeliveryCustomerClientId())
                            } else {
                                Data.autoData.getServiceTypes()[index].setClientId(Config.getMenusClientId())
                            }
                        } else {
                            Data.autoData.getServiceTypes()[index].setClientId(Config.getDeliveryCustomerClientId())
                        }

                        // After 200 ms the tapped service is deselected and the current ride
                        // service is reselected, so the grid shows the ride selection again when
                        // the user returns. Then the app switcher is invoked with the default
                        // location.
                        Handler().postDelayed(
                            {
                                Data.autoData.getServiceTypes()[index].setSelected(false)
                                Data.autoData.getSelectedServiceType().setSelected(true)
                                MyApplication.getInstance().getAppSwitcher()
                                    .switchApp(
                                        activity, Data.autoData.getServiceTypes()[index]
                                            .getClientId(), listener.getDefaultLatLng(), false
                                    )
                            }, 200
                        )
                    }
                    // Runs for every tap, including before the delayed switch, so the grid and
                    // location views reflect the new flags immediately.
                    servicesAdapter?.notifyDataSetChanged()
                    updateLocationViews()
                    listener.onRegionsListToggled(false)
                }
            })

        // 12 columns divide evenly by 2, 3, 4 and 6, so each item count below fills whole rows.
        val spanCount = 12

        gridLayoutManager = GridLayoutManager(requireContext(), spanCount)
        gridLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The span depends on the total item count. Examples: 4 items take 3 spans each,
                // giving one row of 4. 5 items put the first two at 6 spans (a row of 2) and the
                // rest at 4 (a row of 3). 7 items put three at 4 spans and four at 3. Any count
                // not listed uses 3, giving rows of 4.
                when ((servicesAdapter?.itemCount?:0)) {
                    4 -> return 3
                    3 -> return 4
                    2 -> return 6
                    5 -> if (position == 0 || position == 1) {
                        return 6
                    } else {
                        return 4
                    }
                    6 -> return 4
                    7 -> if (position == 0 || position == 1 || position == 2) {
                        return 4
                    } else {
                        return 3
                    }
                    else -> return 3
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvServices)
            .setLayoutManager(gridLayoutManager)
        // Nested scrolling is turned off so the grid scrolls with the outer layout rather than on
        // its own.
        requireView().findViewById<RecyclerView>(R.id.rvServices).setNestedScrollingEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rvServices)
            .setAdapter(servicesAdapter)
    }


    /**
     * Ride services show popular destinations instead of the two slots when any exist, and always
     * show search rather than schedule. Non-ride services always show the slots, and a booking
     * type of 1 swaps the search button for the schedule button.
     */
    private fun updateLocationViews() {
        val root = view?: return
        if (Data.autoData.getSelectedServiceType().isRide()) {
            if (Data.autoData.getPopularDestinations().size > 0) {
                root.findViewById<Group>(R.id.groupPopularDestination).visibility = View.VISIBLE
                root.findViewById<Group>(R.id.groupLocation1).visibility = View.GONE
                root.findViewById<Group>(R.id.groupLocation2).visibility = View.GONE
                // INVISIBLE rather than GONE, so the separator still takes up its space in the
                // constraint layout.
                root.findViewById<View>(R.id.vSepLocation2).visibility = View.INVISIBLE
            } else {
                root.findViewById<Group>(R.id.groupPopularDestination).visibility = View.GONE

                root.findViewById<Group>(R.id.groupLocation1).visibility = View.VISIBLE
                root.findViewById<Group>(R.id.groupLocation2).visibility = View.VISIBLE
                root.findViewById<View>(R.id.vSepLocation2).visibility = View.VISIBLE
            }

            root.findViewById<TextView>(R.id.tvWhereToGo)
                .setText(root.resources.getString(R.string.home_screen_tv_search_destination))

            root.findViewById<AppCompatImageButton>(R.id.ivSearch).visibility = View.VISIBLE
            root.findViewById<AppCompatImageButton>(R.id.ivScheduleTime).visibility = View.GONE
        } else {
            root.findViewById<TextView>(R.id.tvWhereToGo)
                .setText(root.resources.getString(R.string.home_screen_tv_where_to_go))

            root.findViewById<Group>(R.id.groupPopularDestination).visibility = View.GONE
            root.findViewById<Group>(R.id.groupLocation1).visibility = View.VISIBLE
            root.findViewById<Group>(R.id.groupLocation2).visibility = View.VISIBLE
            root.findViewById<View>(R.id.vSepLocation2).visibility = View.VISIBLE

            // This overrides whatever refreshScheduleButton set on ivScheduleTime, because it runs
            // later during refresh.
            if (Data.autoData.getSelectedServiceType().getBookingType() == 1) {
                root.findViewById<AppCompatImageButton>(R.id.ivSearch).visibility = View.GONE
                root.findViewById<AppCompatImageButton>(R.id.ivScheduleTime).visibility = View.VISIBLE
            } else {
                root.findViewById<AppCompatImageButton>(R.id.ivSearch).visibility = View.VISIBLE
                root.findViewById<AppCompatImageButton>(R.id.ivScheduleTime).visibility = View.GONE
            }
        }
    }


    private fun updateBanners() {
        val root = view?: return

        // The group is hidden when the banner list is null or empty; the adapter is updated only
        // when there are banners to show.
        if (Data.autoData.getBanners() != null && Data.autoData.getBanners().size > 0) {
            root.findViewById<Group>(R.id.groupBanner).visibility = View.VISIBLE
            bannerAdapter?.setBanners(Data.autoData.getBanners())
        } else {
            root.findViewById<Group>(R.id.groupBanner).visibility = View.GONE
        }
    }

    private fun updatePopularDestinations() {
        view?: return

        popularDestinationsAdapter?.setPopularDestinations(Data.autoData.getPopularDestinations())
    }

    /**
     * Coupons are re-read for the AUTO product type. When any exist, the view-all link is shown
     * and the select link is hidden, which resets any earlier select state.
     */
    private fun updatePromoCoupons() {
        val root = view?: return
        val offerList = Data.userData.getCoupons(ProductType.AUTO, activity, true)
        promoCouponAdapter?.setOffers(offerList)
        if(offerList.size > 0) {
            root.findViewById<Group>(R.id.groupPromo).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvViewAllPromo).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvSelectPromo).visibility = View.GONE
        } else {
            root.findViewById<Group>(R.id.groupPromo).visibility = View.GONE
        }
    }


    /**
     * Starts from the saved coordinates and switches to HomeActivity.lastKnownLocation whenever
     * one is set.
     */
    private fun currentLatLng() : LatLng{
        var currentLatLng = LatLng(LocationFetcher.getSavedLatitude(activity), LocationFetcher.getSavedLongitude(activity))
        if(HomeActivity.lastKnownLocation != null) {
            currentLatLng = LatLng(
                HomeActivity.lastKnownLocation!!.latitude,
                HomeActivity.lastKnownLocation!!.longitude
            )
        }

        return currentLatLng
    }

    /**
     * Both arguments must be non-null; a null URL or title throws at the !! before the activity
     * starts.
     */
    private fun openVideo(videoUrl: String?, text: String?){
        val intent = YoutubeVideoActivityForBanners.createIntent(requireContext(), videoUrl!!, false, text!!)
        startActivity(intent)
    }
    /**
     * Update View
     */
    fun refresh(fromViewCreated: Boolean) {
        // The hosting activity must be a HomeActivity, or this cast throws. The coupon comes from
        // its request model, so an outside change to the selection is picked up on each refresh.
        selectedCoupon = (requireActivity() as HomeActivity).requestModel.selectedCoupon


        // Starts the asynchronous slot load first; the synchronous updates below finish before its
        // callback runs.
        setLocationsData(fromViewCreated)

        updateServices()
        updatePopularDestinations()

        updatePromoCoupons()

        updateBanners()
    }

    /**
     * Shows the schedule button only when the host enables scheduling, and hides it otherwise.
     * Does nothing while the view is absent. A non-null pickup date requires getDateFormat to be
     * non-null.
     */
    fun refreshScheduleButton() {
        if (view != null) {
            if (listener.isScheduleEnabled()) {
                requireView().findViewById<AppCompatImageButton>(R.id.ivScheduleTime).visibility =
                    View.VISIBLE
                val scheduledPickupDate = listener.getScheduledPickupDate()
                if (scheduledPickupDate != null) {
                    val dateFormat: DateFormat = listener.getDateFormat()!!
                    dateFormat.format(scheduledPickupDate)
                }
            } else {
                requireView().findViewById<AppCompatImageButton>(R.id.ivScheduleTime).visibility =
                    View.GONE
            }
        }
    }


    /**
     * The service group appears only when there are two or more service types; a single type hides
     * the grid entirely.
     */
    fun updateServices() {
        if (view != null) {
            updateLocationViews()
            servicesAdapter?.setServiceTypes(Data.autoData.getServiceTypes())
            requireView().findViewById<Group>(R.id.groupServices).visibility =
                if (Data.autoData.getServiceTypes().size > 1) View.VISIBLE else View.GONE
        }
    }


    /**
     * The host activity's side of the contract. The fragment reads user, location, date and
     * schedule state through it, and reports every tap or selection back through it rather than
     * acting itself.
     */
    interface InteractionListener {
        fun onSafetyInfoClicked()
        fun onRideCancelled()
        fun getAutoData(): AutoData?
        fun onPromoCouponSelected(
            couponSelected: PromoCoupon?,
            couponSelectedIndex: Int,
            refreshNeeded: Boolean
        )

        fun onMapRefresh()
        fun onDropLocationSelected(searchResult: SearchResult)
        fun getUserData(): UserData?
        fun getDateFormat(): DateFormat?
        fun isScheduleEnabled(): Boolean
        fun getScheduledPickupDate(): Date?
        fun showDateTimeDialog()
        fun onPollingResumed()
        fun onRegionsListToggled(roundTrip: Boolean)
        fun getCurrentLatLng(): LatLng
        fun getDefaultLatLng(): LatLng
        fun onFreeRidesClicked()
        fun openAddPlace(type: Type)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

        /**
         * The arguments bundle is always empty; the fragment reads its state from the host and
         * from Data instead.
         */
        fun newInstance(): InitialDropLocationFragment {
            val fragment = InitialDropLocationFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}

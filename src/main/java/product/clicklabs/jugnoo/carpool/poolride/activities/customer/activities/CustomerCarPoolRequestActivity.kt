/*
 * Shows a customer screen for booking seats on an existing carpool ride, with the driver's route
 * and the customer's pickup and drop drawn on a Google map. The ride (OnGoingRideCore) and a
 * partly filled booking request come from the launching intent; setupViewModel must run first
 * because the binding, map and listener code all read those lateinit fields. Place picks from
 * PlaceSearchListFragment arrive through onPlaceSelected or setSearchResults and pass through
 * updateSearchResult. That writes them into both bookRideRequest and the view model's fare
 * request, then redraws markers and route and asks for a new fare estimate. Seat changes from the
 * spinner or the text field update the same two request objects. The confirm button checks pickup,
 * drop and seats, asks for confirmation, stamps the payment mode and hands the request to the view
 * model. The view model's reply shows a dialog that closes the screen with RESULT_OK.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.customer.activities

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.mimevo.home.CallbackPaymentOptionSelector
import com.mimevo.utils.Utils
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.adapters.SearchListAdapter
import product.clicklabs.jugnoo.apis.ApiGoogleDirectionWaypoints
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.adapters.SeatSpinnerAdapters
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.FetchEstimatedFareRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.viewmodel.CustomerCarPoolRequestViewModels
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.adapters.OnGoingRecycleViewAdapters
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment.OnGoingRidesFragment
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.BookOnGoingRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.response.OnGoingRideCore
import product.clicklabs.jugnoo.carpool.poolride.utiles.CarPoolUtils
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog
import product.clicklabs.jugnoo.utils.CustomMapMarkerCreator
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.MapUtils
import product.clicklabs.jugnoo.utils.Prefs

/**
 * Besides the map and search callbacks, it implements PaymentOptionDialog.Callback so the payment
 * dialog can reach the selector through getPaymentOptionSelector; most BaseMVP and search-list
 * callbacks are left empty.
 */
class CustomerCarPoolRequestActivity : BaseAppCompatActivity(), BaseMVP, OnMapReadyCallback,
        SearchListAdapter.SearchListActionsHandler, PaymentOptionDialog.Callback {

    /**
     * Assigned in onMapReady; the marker, route and camera methods all read it, so they depend on
     * that callback having run.
     */
    private lateinit var map: GoogleMap
    /**
     * The driver's route start and end markers, added once in onMapLaidOut.
     */
    private var startMarker: Marker? = null
    private var endMarker: Marker? = null
    /**
     * The customer's own pickup and drop markers; the old one is removed before a new one is
     * added, so each shows one pin.
     */
    private var pickupMarker: Marker? = null
    private var dropMarker: Marker? = null
    /**
     * Current route line; drawPathOnMap removes it before adding a replacement, and fitMapToRoute
     * reads its points.
     */
    private var pathPolyline: Polyline? = null
    /**
     * The customer's chosen places, seeded from the request in bindRideDetails and replaced by
     * updateSearchResult; they supply marker positions and the middle route waypoints.
     */
    private var pickupResult: SearchResult? = null
    private var dropResult: SearchResult? = null
    /**
     * -1 means no mode chosen; updatePaymentModeUi turns -1 into the cash ordinal.
     */
    private var paymentModeOrdinal = -1

    private lateinit var viewModel: CustomerCarPoolRequestViewModels
    private lateinit var bookRideRequest: BookOnGoingRideRequest
    private lateinit var onGoingRideCore: OnGoingRideCore

    /**
     * Directions client called on the IO dispatcher in drawPathOnMap.
     */
    val apiGoogleDirectionWaypoints = ApiGoogleDirectionWaypoints()

    /**
     * Held so onPaymentOptionSelected can dismiss the dialog that reported the choice.
     */
    private var paymentOptionDialog: PaymentOptionDialog? = null

    /**
     * Built in setupPaymentSelector during onCreate and handed to the dialog through
     * getPaymentOptionSelector.
     */
    private var paymentOptionSelector: CallbackPaymentOptionSelector? = null

    /**
     * False until the spinner's first onItemSelected call, which comes from the initial setup
     * rather than the user.
     */
    private var seatSpinnerReady = false

    /**
     * Order matters: the view model and intent objects are set up before bindRideDetails reads
     * them. The map is requested after binding, so onMapReady finds pickupResult and dropResult
     * already filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_car_pool_request)
        MyApplication.getInstance().registerActivity(this)

        setupViewModel()
        bindRideDetails()
        setupPaymentSelector()

        // The map fragment is declared in the layout; getMapAsync calls onMapReady on this
        // activity when the map is usable.
        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        // Tapping a location label opens the search overlay in the matching mode; the result
        // returns through onPlaceSelected.
        findViewById<TextView>(R.id.tvPickupAssigning).setOnClickListener {
            togglePlaceSearch(View.VISIBLE, PlaceSearchListFragment.PlaceSearchMode.PICKUP)
        }
        findViewById<TextView>(R.id.tvDropAssigning).setOnClickListener {
            togglePlaceSearch(View.VISIBLE, PlaceSearchListFragment.PlaceSearchMode.DROP)
        }

        setupListeners()

        findViewById<EditText>(R.id.etConfirmSeatsAvailable).clearFocus()
    }

    /**
     * Both intent objects are unwrapped with !!, so the screen cannot start unless the launching
     * intent carries the ride and the booking request.
     */
    private fun setupViewModel() {
        bookRideRequest = bookOnGoingRideRequestFromIntent()!!
        onGoingRideCore = onGoingRideCoreFromIntent()!!
        viewModel = ViewModelProviders.of(this).get(CustomerCarPoolRequestViewModels::class.java)
        // Built from the request's current values; later edits change fields on this same object
        // (pSeatBooked, pPickup, pDrop) rather than replacing it.
        viewModel.fetchEstimatedFareRequest = FetchEstimatedFareRequest(
                Data.userData.accessToken,
                bookRideRequest.rideType,
                bookRideRequest.pickup,
                bookRideRequest.drop,
                bookRideRequest.seatsBooked
        )

        // A booking response shows its message with no title; dismissing it returns RESULT_OK to
        // the caller and closes the screen.
        viewModel.bookOnGoingRideLiveData.observe(this){
            DialogPopup.showAlertWithListener(this,"", it?.message!!
            ){
                setResult(RESULT_OK)
                finish()
            }
        }

        // Replaces the fare shown by bindRideDetails with pFare, under the same currency-known
        // condition used there.
        viewModel.fareLiveData.observe(this){
            val autoData: AutoData? = Data.autoData
            if(autoData != null && autoData.currency != null)
                findViewById<TextView>(R.id.tvFareEstimate).text = it?.pFare!!.toString()
        }

        viewModel.rideSummaryLiveData.observe(this) {
        }
    }

    /**
     * Fills the driver card, fare, location labels, gender icon, shuffle badge and seat spinner
     * from the ride and request read from the intent.
     */
    private fun bindRideDetails() {
        onGoingRideCore.apply {
            // An empty image URL loads the bundled placeholder; both paths are cropped to a
            // circle.
            if (driverInfo.imageUrl.length > 0) {
                Picasso.with(this@CustomerCarPoolRequestActivity)
                        .load(driverInfo.imageUrl)
                        .transform(CircleTransform())
                        .into(findViewById(R.id.ivDriver) as ImageView)
            } else {
                Picasso.with(this@CustomerCarPoolRequestActivity)
                        .load(R.drawable.placeholder_img)
                        .transform(CircleTransform())
                        .into(findViewById(R.id.ivDriver) as ImageView)
            }

            val textViewDriverRating = findViewById(R.id.textViewDriverRating) as TextView
            textViewDriverRating.text = driverInfo.rating.toString()

            val tvDriverName = findViewById(R.id.tvDriverName) as TextView
            tvDriverName.text = driverInfo.name

            // Currency symbol and initial fare are shown only when the app-wide auto data has a
            // currency.
            val autoData: AutoData? = Data.autoData
            if (autoData != null && autoData.currency != null) {
                findViewById<TextView>(R.id.textViewRupee).text =
                    product.clicklabs.jugnoo.utils.Utils.getCurrencySymbol(Data.autoData.currency)
                findViewById<TextView>(R.id.tvFareEstimate).text = fare.toString()
            }
            // HomeUtil looks up a stored SearchResult by place id. If none is found, one is built
            // from the request's address and coordinates, so the request must already carry a
            // pickup with coordinates.
            var pickupPlaceId = bookRideRequest.pickup?.placeId
            pickupResult = HomeUtil.getSearchResult(this@CustomerCarPoolRequestActivity, pickupPlaceId, false)
                    ?: SearchResult("", bookRideRequest.pickup?.address,
                            "0", bookRideRequest.pickup?.latitude!!, bookRideRequest.pickup?.longitude!!)
            findViewById<TextView>(R.id.tvPickupAssigning).text = pickupResult!!.getNameForText(this@CustomerCarPoolRequestActivity)

            // Drop is optional here. With no drop, dropResult stays null, the drop label keeps its
            // layout text, and onMapLaidOut skips the drop marker and the fare refresh until the
            // user picks one.
            if(bookRideRequest.drop!=null){
                var dropPlaceId = bookRideRequest.drop?.placeId
                dropResult = HomeUtil.getSearchResult(this@CustomerCarPoolRequestActivity, dropPlaceId, false)
                        ?: SearchResult("", bookRideRequest.drop?.address,
                                "0", bookRideRequest.drop?.latitude!!, bookRideRequest.drop?.longitude!!)
                findViewById<TextView>(R.id.tvDropAssigning).text = dropResult!!.getNameForText(this@CustomerCarPoolRequestActivity)


            }


            // Gender values that match neither FEMALE nor MALE hide the icon.
            if (bookRideRequest.gender == CarPoolUtils.Gender.FEMALE.pGenderValue) {
                findViewById<ImageView>(R.id.ivGender).setImageResource(R.drawable.ic_female)
            } else if (bookRideRequest.gender == CarPoolUtils.Gender.MALE.pGenderValue) {
                findViewById<ImageView>(R.id.ivGender).setImageResource(R.drawable.ic_male)
            } else
                findViewById<ImageView>(R.id.ivGender).visibility = View.GONE

            // Shuffle type 0 hides the badge and 1 shows it; any other value leaves the layout's
            // visibility.
            when(shuffleType){
                0-> findViewById<TextView?>(R.id.tvShuffleRide)?.visibility = View.GONE
                1-> findViewById<TextView?>(R.id.tvShuffleRide)?.visibility = View.VISIBLE
            }


            // Offers as many choices as the ride has free seats and preselects the count already
            // in the request.
            setupSeatSpinner(seatsAvailable, bookRideRequest.seatsBooked)
        }
    }

    /**
     * Labels run "1" to pTotalSeats, so spinner position p means p+1 seats. For example,
     * pTotalSeats 3 gives "1","2","3", and selectionPos 2 selects position 1, which is "2". A
     * total below 1 produces an empty list.
     */
    private fun setupSeatSpinner(pTotalSeats: Int, selectionPos: Int) {
        fun buildSeatOptions(pTotalSeats: Int): ArrayList<String> {
            return ArrayList<String>().apply {
                for (i in 1..pTotalSeats) {
                    add("$i")
                }
            }
        }


        findViewById<Spinner?>(R.id.spinnerConfirmSeatsAvailable)?.adapter = SeatSpinnerAdapters(
                buildSeatOptions(pTotalSeats))

        // A selection of 0 or less leaves the spinner at its default first position.
        if (selectionPos > 0) {
            findViewById<Spinner>(R.id.spinnerConfirmSeatsAvailable).setSelection(selectionPos - 1)
        }
        findViewById<Spinner?>(R.id.spinnerConfirmSeatsAvailable)?.isSelected = true

        findViewById<Spinner?>(R.id.spinnerConfirmSeatsAvailable)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // the first selection comes from the initial setup and is skipped
                if (seatSpinnerReady && findViewById<Spinner>(R.id.spinnerConfirmSeatsAvailable).selectedItem != null) {

                    // The seat count is parsed back from the selected label and copied into both
                    // the fare request and the booking request before the fare is fetched again.
                    viewModel.fetchEstimatedFareRequest?.pSeatBooked = findViewById<Spinner>(R.id.spinnerConfirmSeatsAvailable).selectedItem.toString().toInt()

                    bookRideRequest.seatsBooked = viewModel.fetchEstimatedFareRequest?.pSeatBooked!!

                    refreshRideData(true)
                }
                // Set after every call, so only the setup-time callback is ignored and later user
                // picks trigger a refresh.
                seatSpinnerReady = true
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }

    /**
     * Fits the camera to every route point plus the customer's pickup and drop, with 40dp padding
     * and a 500 ms animation.
     */
    private fun fitMapToRoute() {
        val bounds = LatLngBounds.builder()
        pathPolyline?.let { path ->
            path.points.forEach { bounds.include(it) }
        }
        pickupResult?.let { bounds.include(it.latLng) }
        dropResult?.let { bounds.include(it.latLng) }
        map.animateCamera(
                CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.dpToPx(this, 40f)),
                500, null
        )
    }

    /**
     * Waypoints go driver start, customer pickup, customer drop, driver end. The customer points
     * are added only when both are known, so a half-chosen trip is routed straight from driver
     * start to driver end.
     */
    private fun drawPathOnMap() {
        // The route is built from the ride's locations, so nothing is drawn before the ride is
        // loaded.
        if (!::onGoingRideCore.isInitialized) return
        GlobalScope.launch(Dispatchers.Main) {

            val latLngList = ArrayList<LatLng>()
            latLngList.add(onGoingRideCore.pickupLocation.latLng)

            if(pickupResult != null && dropResult != null){
                latLngList.add(pickupResult!!.latLng)
                latLngList.add(dropResult!!.latLng)
            }

            latLngList.add(onGoingRideCore.dropLocation.latLng)

            // The directions lookup runs on the IO dispatcher, and the coroutine resumes on the
            // main thread to touch the map.
            val path: JungleApisImpl.DirectionsResult? = withContext(Dispatchers.IO) {
                apiGoogleDirectionWaypoints.getDirectionsResult(latLngList)
            }
            val line = PolylineOptions().apply {
                color(ContextCompat.getColor(this@CustomerCarPoolRequestActivity, R.color.theme_color))
                width(Utils.dpToPx(this@CustomerCarPoolRequestActivity, 4f).toFloat())
                // A null result or a result without points leaves the options with no points; an
                // empty line is still added.
                path?.latLngs?.let { addAll(it) }
            }
            pathPolyline?.remove()
            pathPolyline = map.addPolyline(line)

            pathPolyline?.let { routePoly ->
                val bounds = LatLngBounds.builder()
                routePoly.points.forEach { bounds.include(it) }
                // The camera moves only when the new route has points.
                if (routePoly.points.size > 0) {
                    map.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.dpToPx(this@CustomerCarPoolRequestActivity, 40f)),
                            500, null
                    )
                }
            }
        }
    }

    /**
     * Starts from the payment manager's default option. The selector's callbacks write
     * paymentModeOrdinal and repaint the row, and getPaymentOptionOrdinal reports the current
     * choice back to the dialog.
     */
    private fun setupPaymentSelector() {
        paymentModeOrdinal = MyApplication.getInstance().paymentManager.defaultPaymentOption.getOrdinal()
        paymentOptionSelector = object : CallbackPaymentOptionSelector {
            override fun onPaymentOptionSelected(pPaymentOption: PaymentOption) {
                // A pick closes the dialog and repaints the payment row at once.
                paymentModeOrdinal = pPaymentOption.getOrdinal()
                if (null != paymentOptionDialog) {
                    paymentOptionDialog?.dismiss()
                }
                updatePaymentModeUi()
            }

            // Stores the ordinal without repainting; onPaymentModeUpdated is the callback that
            // repaints.
            override fun onPaymentOptionUpdated(pPaymentOptionOrdinal: Int) {
                paymentModeOrdinal = pPaymentOptionOrdinal
            }

            override fun getPaymentOptionOrdinal(): Int {
                return paymentModeOrdinal
            }

            override fun getPaymentTitle(): String {
                return ""
            }

            override fun onPaymentOptionCancelled() {
            }

            override fun onPaymentOptionChanged(pPaymentOption: PaymentOption) {
            }

            override fun onPaymentModeUpdated() {
                updatePaymentModeUi()
            }

            override fun onPaymentDialogDismiss() {
            }

            // Cash is offered as a choice on this screen.
            override fun isCashAllowed(): Boolean {
                return true
            }

            override fun onPaymentModeConfirmationClicked() {
            }
        }
        // Paints the payment row once at start-up with the default option.
        updatePaymentModeUi()
    }

    /**
     * Shows the payment manager's name and icon for the chosen ordinal; Stripe cards use the
     * manager's display-name lookup instead.
     */
    private fun updatePaymentModeUi() {
        if (paymentModeOrdinal != -1) {
            findViewById<TextView>(R.id.tvPaymentModeValueConfirm).text =
                    MyApplication.getInstance().paymentManager.getPaymentOptionName(paymentModeOrdinal, this)
            if (paymentModeOrdinal == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                findViewById<TextView>(R.id.tvPaymentModeValueConfirm).text =
                        MyApplication.getInstance().paymentManager.getPaymentOptionDisplayName(this@CustomerCarPoolRequestActivity, paymentModeOrdinal)
            }
            findViewById<ImageView>(R.id.ivPaymentModeConfirm).setImageDrawable(resources.getDrawable(MyApplication.getInstance().paymentManager.getPaymentOptionIcon(paymentModeOrdinal)))
        } else {
            // Storing the cash ordinal here means bookRide sends cash when nothing else was
            // chosen.
            paymentModeOrdinal = PaymentOption.CASH.getOrdinal()
            findViewById<TextView>(R.id.tvPaymentModeValueConfirm).setText(R.string.payment_options_screen_tv_cash)
            findViewById<ImageView>(R.id.ivPaymentModeConfirm).setImageDrawable(resources.getDrawable(R.drawable.ic_cash_small))
        }

    }

    /**
     * VISIBLE shows the overlay container, a white top bar and its shadow, then adds a search
     * fragment unless one is already attached. Any other value hides the overlay and removes the
     * fragment.
     */
    private fun togglePlaceSearch(visiblity: Int, placeSearchMode: PlaceSearchListFragment.PlaceSearchMode) {
        if (visiblity == View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.rlContainer).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.topBar).setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            findViewById<ImageView>(R.id.ivTopBarShadow).visibility = View.VISIBLE

            var frag1: Fragment? = placeSearchFragment()

            // A fragment that is being removed counts as absent, so reopening during its removal
            // adds a fresh one.
            if (frag1 == null || frag1.isRemoving) {

                val args = Bundle()
                args.putString("search_field_text", "")

                // Every mode except DROP is reported as a pickup click, including PICKUP_AND_DROP.
                var clickedMode = PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal()
                if(placeSearchMode.getOrdinal() == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()){
                    args.putString("search_field_hint", getString(R.string.carpool_request_screen_tv_enter_destination))
                    // Drop searches ask the fragment for a single location.
                    args.putBoolean("selectSingleLocationOnly",true)
                    clickedMode = PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()
                }else{
                    args.putString("search_field_hint", getString(R.string.carpool_request_screen_tv_enter_pickup))
                }

                args.putInt("search_mode", placeSearchMode.getOrdinal())
                args.putInt("search_mode_clicked", clickedMode)
                frag1 = PlaceSearchListFragment.newInstance(args)
                // The tag here is the one placeSearchFragment looks up, so both must stay in step.
                supportFragmentManager.beginTransaction().add(findViewById<RelativeLayout>(R.id.rlContainer).id, frag1,
                        PlaceSearchListFragment::class.java.simpleName + PassengerScreenMode.P_SEARCH)
                        .commitAllowingStateLoss()
            }
        } else {
            findViewById<RelativeLayout>(R.id.rlContainer).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.topBar).setBackgroundResource(R.drawable.white_alpha_gradient_up)
            findViewById<ImageView>(R.id.ivTopBarShadow).visibility = View.GONE


            // Clears focus from the seat field so it does not hold the cursor once the overlay
            // closes.
            findViewById<EditText>(R.id.etConfirmSeatsAvailable).clearFocus()

            if (placeSearchFragment() != null)
                supportFragmentManager.beginTransaction().remove(placeSearchFragment()!!).commit()
        }
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.bConfirmPickup).setOnClickListener {
            onBookPickupClicked()
        }

        findViewById<LinearLayout>(R.id.llPaymentMode).setOnClickListener {
            openPaymentOptions()
        }

        findViewById<Button>(R.id.bCancel).setOnClickListener {
            onBackPressed()
        }

        // Typed seat counts go straight into the booking request and the fare request; unlike the
        // spinner, no fare refresh is started here.
        findViewById<EditText>(R.id.etConfirmSeatsAvailable).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString() != "") {
                    if (this@CustomerCarPoolRequestActivity::bookRideRequest.isInitialized) {
                        // A value below 1 is forced to 1. For example, typing "0" sets seatsBooked
                        // to 1, rewrites the field to "1" (which runs this watcher again with "1")
                        // and shows a toast.
                        if (s.toString().toInt() >= 1)
                            bookRideRequest.seatsBooked = s.toString().toInt()
                        else {
                            bookRideRequest.seatsBooked = 1
                            findViewById<EditText>(R.id.etConfirmSeatsAvailable).setText("1")
                            Utils.showToast(this@CustomerCarPoolRequestActivity,
                                    getString(R.string.carpool_screen_alert_warning_atleast_one_seat), Toast.LENGTH_LONG)
                        }

                        viewModel.fetchEstimatedFareRequest?.pSeatBooked = bookRideRequest.seatsBooked
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Booking requires both pickup and drop and at least one seat; each failure shows a toast and
     * stops.
     */
    private fun onBookPickupClicked() {
        if (!::bookRideRequest.isInitialized) return
        if (bookRideRequest.pickup == null || bookRideRequest.drop == null) {
            Utils.showToast(this, getString(R.string.carpool_screen_alert_warning_pick_drop), Toast.LENGTH_LONG)
            return
        }
        if (bookRideRequest.seatsBooked > 0) {
            showBookConfirmation(true)
        } else {
            Utils.showToast(this, getString(R.string.carpool_screen_alert_warning_atleast_one_seat), Toast.LENGTH_LONG)
        }
    }

    /**
     * With true, a two-button alert asks for confirmation and only its positive action books; the
     * negative action does nothing. With false, the request is sent directly.
     */
    private fun showBookConfirmation(pShowDialog: Boolean) {
        if (pShowDialog)
            DialogPopup.showTwoButtonAlert(this
                    , ""
                    , getString(R.string.carpool_screen_alert_are_you_sure_you_want_to_book_ride)
                    , ""
                    , "" , {
                bookRide()

            }, { },true,false
            )
        else {
            if (pShowDialog == false)
                bookRide()
        }
    }

    /**
     * A new dialog is created on each tap and stored so the selector can dismiss it; it reads and
     * writes the mode through getPaymentOptionSelector.
     */
    private fun openPaymentOptions() {
        paymentOptionDialog = PaymentOptionDialog.newInstance(-1,
                resources.getString(R.string.carpool_request_screen_alert_pay_for_your_rides_using))
        paymentOptionDialog!!.show(supportFragmentManager.beginTransaction(), PaymentOptionDialog::class.java.name)
    }

    private fun bookRide() {
        // The payment mode is copied into the request at send time, so later changes in the dialog
        // are picked up.
        bookRideRequest.paymentMode = paymentModeOrdinal

        if (paymentModeOrdinal == PaymentOption.STRIPE_CARDS.getOrdinal()) {
            // The stored card id defaults to "0", and a value equal to "0" (case-insensitive)
            // leaves stripeCardId as it was.
            val token = Prefs.with(this).getString("selected_stripe_card", "" + 0)

            if (!token.equals("0", true)) {
                bookRideRequest.stripeCardId = token.toString()
            }
        }

        // Repeats the pickup, drop and seat checks before sending the request through the view
        // model.
        if(::bookRideRequest.isInitialized && bookRideRequest.pickup != null && bookRideRequest.drop != null)
        if (bookRideRequest.seatsBooked > 0) {
            viewModel.bookOnGoingRide(bookRideRequest, true)
        }

    }

    /**
     * Passes errors to BaseMVP's default handling; the loader, message and other state callbacks
     * below do nothing here.
     */
    override fun onError(error: String, retryCode: Int) {
        super<BaseMVP>.onError(error, retryCode)

    }

    override fun showLoader() {
    }

    override fun showMessage(message: String?) {
    }

    override fun onCountChanged(count: Int) {
    }

    override fun onAutoCompleteResult(autoCompleteSearchResult: SearchResult?) {
    }

    override fun onSuccess(pResponse: Any) {
    }

    override fun hideLoader() {
    }

    override fun onNetworkError() {
    }

    override fun onRetry() {
    }

    override fun onDataLoaded() {
    }

    override fun onEmpty() {
    }

    /**
     * Asks the view model for a new estimate using the current fare request; the answer arrives
     * through fareLiveData.
     */
    private fun refreshRideData(showProgress: Boolean = true) = viewModel.fetchEstimatedFare(showProgress = showProgress)


    /**
     * Requires dropResult to be set; replaces any earlier drop pin with one built from the end
     * icon.
     */
    private fun addDropMarker() {
        MarkerOptions().apply {
            position(dropResult!!.latLng)
            title(getString(R.string.carpool_screen_tv_your_destination))
            icon(BitmapDescriptorFactory.fromBitmap(
                    CustomMapMarkerCreator.createMarkerBitmap(this@CustomerCarPoolRequestActivity,
                            R.drawable.ic_end, 25f, 33f)))
            dropMarker?.remove()
            dropMarker = map.addMarker(this)
        }
    }

    /**
     * Requires pickupResult to be set; replaces any earlier pickup pin with one built from the
     * start icon.
     */
    private fun refreshPickupMarker() {
        MarkerOptions().apply {
            position(pickupResult!!.latLng)
            title(getString(R.string.carpool_screen_tv_your_pickup_location))
            icon(BitmapDescriptorFactory.fromBitmap(
                    CustomMapMarkerCreator.createMarkerBitmap(this@CustomerCarPoolRequestActivity,
                            R.drawable.ic_start, 28f, 41f)))
            pickupMarker?.remove()
            pickupMarker = map.addMarker(this)
        }
    }

    /**
     * Enables the my-location layer only when fine location permission is already granted. The
     * rest of the setup is posted to the bottom panel so it runs after layout and sees measured
     * heights.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap?.let {
            map = it
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                map.isMyLocationEnabled = true
            }

            val mapHeight = findViewById<LinearLayout>(R.id.llBottomMain).measuredHeight
            val topOverlayHeight = findViewById<RelativeLayout>(R.id.topBar).measuredHeight

            findViewById<LinearLayout>(R.id.llBottomMain).post {
                onMapLaidOut()
            }
        }
    }

    /**
     * Padding keeps the top bar and bottom panel from covering the fitted area. The first camera
     * view includes the driver's start and end plus any customer pickup and drop.
     */
    private fun onMapLaidOut() {
        map.setPadding(
                0,
                findViewById<RelativeLayout>(R.id.topBar).measuredHeight,
                0,
                findViewById<LinearLayout>(R.id.llBottomMain).measuredHeight
        )

        if (::onGoingRideCore.isInitialized) onGoingRideCore.let { rideCore ->
            val pickupLatLng = rideCore.pickupLocation.latLng
            val destinationLatLng = rideCore.dropLocation.latLng

            val bounds = LatLngBounds.builder()
                    .include(pickupLatLng)
                    .include(destinationLatLng)

            pickupResult?.let {
                bounds.include(it.latLng)
                refreshPickupMarker()
            }
            // With a drop known at start-up, this adds its pin, starts a route draw and fetches a
            // fare; a pickup alone only gets its pin.
            dropResult?.let {
                bounds.include(it.latLng)
                addDropMarker()
                drawPathOnMap()
                refreshRideData(true)
            }
            // Moves instantly; once the route arrives, drawPathOnMap animates again to the route's
            // bounds.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), Utils.dpToPx(this, 40f)))

            // Driver start and end pins use the pin-ball icons, which are larger than the
            // customer's pins.
            MarkerOptions().apply {
                position(pickupLatLng)
                title(getString(R.string.carpool_screen_tv_driver_start))
                icon(BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createMarkerBitmap(this@CustomerCarPoolRequestActivity,
                                R.drawable.pin_ball_start, 30f, 60f)))
                startMarker = map.addMarker(this)
            }

            MarkerOptions().apply {
                position(destinationLatLng)
                title(getString(R.string.carpool_screen_tv_driver_end))
                icon(BitmapDescriptorFactory.fromBitmap(
                        CustomMapMarkerCreator.createMarkerBitmap(this@CustomerCarPoolRequestActivity,
                                R.drawable.pin_ball_end, 30f, 60f)))
                endMarker = map.addMarker(this)
            }

            drawPathOnMap()
        }
    }

    /**
     * The outer bundle is stored under this activity's class name; inside it, the ride sits under
     * OnGoingRecycleViewAdapters' class name. Returns null when either key is absent.
     */
    private fun onGoingRideCoreFromIntent(): OnGoingRideCore? {
            var retrievedObject: OnGoingRideCore? = null
            if (intent.hasExtra(CustomerCarPoolRequestActivity::class.java.name)) {
                    val bundle = intent.getBundleExtra(CustomerCarPoolRequestActivity::class.java.name)
                    if (bundle!!.containsKey(OnGoingRecycleViewAdapters::class.java.name)) {
                            retrievedObject = bundle.getSerializable(OnGoingRecycleViewAdapters::class.java.name) as OnGoingRideCore
                    }
            }
                    return retrievedObject
    }

    /**
     * Same outer bundle; the booking request sits under OnGoingRidesFragment's class name. Returns
     * null when either key is absent.
     */
    private fun bookOnGoingRideRequestFromIntent(): BookOnGoingRideRequest? {
            var retrievedObject: BookOnGoingRideRequest? = null
            if (intent.hasExtra(CustomerCarPoolRequestActivity::class.java.name)) {
                    val bundle = intent.getBundleExtra(CustomerCarPoolRequestActivity::class.java.name)
                    if (bundle!!.containsKey(OnGoingRidesFragment::class.java.name)) {
                            retrievedObject = bundle.getSerializable(OnGoingRidesFragment::class.java.name) as BookOnGoingRideRequest
                    }
            }
                    return retrievedObject
    }

    /////Search Place
    override fun onPlaceSelected(searchResult: SearchResult?, placeSearchMode: PlaceSearchListFragment.PlaceSearchMode?) {
        // A null result is ignored. Otherwise the overlay closes and the pick is applied, and only
        // a moved location redraws the route (when both ends are set), refits the camera and
        // fetches a fare.
        searchResult?.let {
            togglePlaceSearch(View.GONE, placeSearchMode!!)
            if (updateSearchResult(it, placeSearchMode)) {

                if(pickupResult != null && dropResult != null){
                    drawPathOnMap()
                }
                fitMapToRoute()

                refreshRideData(true)
            }
        }
    }

    /**
     * Acts only when both places are given. Both are always written to labels, markers and
     * requests, but route, camera and fare refresh run only if at least one of them moved.
     */
    fun setSearchResults(searchResultPickup: SearchResult?, searchResultDrop: SearchResult?) {
        if(searchResultPickup != null && searchResultDrop != null){
            var pickupChanged = false
            var dropChanged = false
            togglePlaceSearch(View.GONE, PlaceSearchListFragment.PlaceSearchMode.PICKUP_AND_DROP)
            pickupChanged = updateSearchResult(searchResultPickup,PlaceSearchListFragment.PlaceSearchMode.PICKUP)
            dropChanged = updateSearchResult(searchResultDrop,PlaceSearchListFragment.PlaceSearchMode.DROP)
            if(pickupChanged || dropChanged){
                drawPathOnMap()
                fitMapToRoute()
                refreshRideData(true)
            }
        }
    }

    /**
     * Returns true when there was no earlier place or the new one is at least 50 away by
     * MapUtils.distance. For example, a new pickup 30 away from the old one returns false: label,
     * pin and requests still update, but callers skip the route and fare refresh. Modes other than
     * PICKUP and DROP change nothing and return false.
     */
    private fun updateSearchResult(
            searchResult: SearchResult,
            placeSearchMode: PlaceSearchListFragment.PlaceSearchMode
    ): Boolean {
        when (placeSearchMode) {
            PlaceSearchListFragment.PlaceSearchMode.PICKUP -> {
                var locationChanged = (pickupResult?.let {
                    MapUtils.distance(it.latLng, searchResult.latLng) >= 50 // locations differ by at least 50
                } ?: run {
                    true
                })


                pickupResult = searchResult
                findViewById<TextView>(R.id.tvPickupAssigning).text = pickupResult!!.getNameForText(this@CustomerCarPoolRequestActivity)

                // Creates the request's location when missing and otherwise overwrites its fields
                // in place; the place id is unwrapped with !!, so the result must carry one.
                if(bookRideRequest.pickup == null){
                        var pickupPlaceId = pickupResult?.placeId
                            bookRideRequest.pickup = UserLocations(pickupResult?.latitude!!,pickupResult?.longitude!!,pickupResult?.address ?: "",pickupPlaceId!!)
                }else{
                    bookRideRequest.pickup?.placeId = pickupResult?.placeId!!
                    bookRideRequest.pickup?.address = pickupResult?.address ?: ""
                    bookRideRequest.pickup?.latitude = pickupResult?.latitude!!
                    bookRideRequest.pickup?.longitude = pickupResult?.longitude!!
                }


                refreshPickupMarker()

                // The fare request now refers to the same location object as the booking request,
                // so later in-place edits reach both.
                viewModel.fetchEstimatedFareRequest?.pPickup = bookRideRequest.pickup
                return locationChanged
            }
            PlaceSearchListFragment.PlaceSearchMode.DROP -> {
                var locationChanged = (dropResult?.let {
                    MapUtils.distance(it.latLng, searchResult.latLng) >= 50 // locations differ by at least 50
                } ?: run {
                    true
                })


                dropResult = searchResult
                findViewById<TextView>(R.id.tvDropAssigning).text = dropResult!!.getNameForText(this@CustomerCarPoolRequestActivity)

                if(bookRideRequest.drop == null){
                    var dropPlaceId = dropResult?.placeId
                    bookRideRequest.drop = UserLocations(dropResult?.latitude!!,dropResult?.longitude!!,dropResult?.address ?: "",dropPlaceId!!)
                }else{
                    bookRideRequest.drop?.placeId = dropResult?.placeId!!
                    bookRideRequest.drop?.address = dropResult?.address ?: ""
                    bookRideRequest.drop?.latitude = dropResult?.latitude!!
                    bookRideRequest.drop?.longitude = dropResult?.longitude!!
                }


                addDropMarker()


                // Shares the booking request's drop object with the fare request, as for pickup.
                viewModel.fetchEstimatedFareRequest?.pDrop = bookRideRequest.drop
                return locationChanged
            }

            else -> {

                return false
            }
        }
    }

    /**
     * Finds the search fragment by the tag used when togglePlaceSearch added it; null when none is
     * attached.
     */
    private fun placeSearchFragment(): PlaceSearchListFragment? {
        return supportFragmentManager.findFragmentByTag(PlaceSearchListFragment::class.java.simpleName + PassengerScreenMode.P_SEARCH) as PlaceSearchListFragment?
    }

    /**
     * With the search overlay open, back closes the overlay instead of leaving the screen; the
     * keyboard is hidden in both cases.
     */
    override fun onBackPressed() {
        Utils.hideKeyboard(this)
        if (findViewById<RelativeLayout>(R.id.rlContainer).visibility == View.VISIBLE)
            togglePlaceSearch(View.GONE, PlaceSearchListFragment.PlaceSearchMode.PICKUP)
        else
            super.onBackPressed()
    }

    /////Search Place

    override fun getPaymentOptionSelector(): CallbackPaymentOptionSelector {
        // Returns the selector built in onCreate; the !! would throw if the dialog asked before
        // setupPaymentSelector ran.
        return paymentOptionSelector!!
    }
}

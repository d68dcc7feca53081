/*
 * Shows the user's scheduled rides in a swipe-to-refresh list and lets them view a ride, delete it
 * or move its drop point. Rides come through the UpcomingRidesContract presenter, which the
 * activity asks to refetch on resume, on pull, on two push flags and after a successful delete or
 * modify. Changing the drop is a chain of steps: onModifyLocation opens a picker, onActivityResult
 * stores the ride, route and coordinates in fields, callDropLocationUpdateApi fetches directions
 * and then a fare estimate, the fare callback opens EditDropDialog, and onDropLocationSelected
 * sends the modify request. Each later step reads ride, pickupLatLng, dropLatLng, route and
 * encodedPolyline from fields set by earlier steps, so the steps must run in that order.
 */
package product.clicklabs.jugnoo.home.schedulerides

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.maps.model.LatLng
import com.mimevo.feed.models.FeedCommonResponse
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.apis.ApiFareEstimate
import product.clicklabs.jugnoo.databinding.ActivityUpcomingRidesBinding
import product.clicklabs.jugnoo.datastructure.PromoCoupon
import product.clicklabs.jugnoo.datastructure.PushFlags
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.fixedRoute.ModifyUpcomingFixedRideInteractor
import product.clicklabs.jugnoo.fixedRoute.fragments.DetailsFragment
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.TrackShuttleRideActivity
import product.clicklabs.jugnoo.home.dialogs.CancellationOptionsDialog
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog
import product.clicklabs.jugnoo.home.models.Region
import product.clicklabs.jugnoo.home.models.RideTypeValue
import product.clicklabs.jugnoo.retrofit.model.ServiceTypeValue
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Serves as the presenter's view and as the callback target for the adapter, the cancellation and
 * edit-drop dialogs and the fare estimate API, so most overrides here are entry points invoked by
 * those collaborators rather than by the activity itself.
 */
class UpcomingRidesActivity : BaseAppCompatActivity(), UpcomingRidesContract.View, SwipeRefreshLayout.OnRefreshListener,
    UpcomingRidesAdapter.OnClickFixed, CancellationOptionsDialog.Callback, UpcomingRidesAdapter.UpcomingRidesAdapterMenuCallback,
    EditDropDialog.Callback, ApiFareEstimate.Callback {

    /**
     * Assigned only in onCreate when Data.autoData is non-null; showRides uses it without a check,
     * so rides can only be displayed after that branch has run.
     */
    lateinit var adapter: UpcomingRidesAdapter
    /**
     * Route text returned by the location picker; it is passed as the address argument of
     * callDropLocationUpdateApi and copied into the EditDropDialog data.
     */
    private var route: String? = ""
    private var interactor: ModifyUpcomingFixedRideInteractor? = null

    /**
     * Set only through bindPresenter. onRefresh and the push handler check isInitialized first,
     * but onResume and the delete paths call it directly, so bindPresenter must have run before
     * the first onResume.
     */
    lateinit var mPresenter: UpcomingRidesContract.Presenter
    /**
     * The concrete presenter built in onCreate; it is given to data binding and the adapter, and
     * it reloads the list after a successful drop change.
     */
    private var upcomingRidesPresenter: UpcomingRidesPresenter? = null
    lateinit var upcomingRidesBinding: ActivityUpcomingRidesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created and starts loading before the layout is inflated, which is why
        // showRides checks that the binding is initialized before touching the refresh layout.
        upcomingRidesPresenter = UpcomingRidesPresenter(this, ApiCommon<FeedCommonResponse>(this))
        upcomingRidesPresenter?.loadUpcomingRides()
        Utils.setStatusBarColor(R.color.theme_color, this)
        upcomingRidesBinding = DataBindingUtil.setContentView(this, R.layout.activity_upcoming_rides)
        upcomingRidesBinding.let {
            it.toolbar.ivBack.setOnClickListener {it1 ->
                onBackButtonClicked(this,it1)
            }
            it.setPresenter(upcomingRidesPresenter)
            it.toolbar.tvTitle.typeface = Fonts.titleTypeface(this)
            it.toolbar.tvTitle.isAllCaps=true
            it.toolbar.tvTitle.setText(R.string.upcoming_rides_screen_tv_scheduled_rides)
        }

        // The adapter needs autoData for its currency; a null currency falls back to the
        // default_currency string resource.
        if (Data.autoData != null) {
            adapter =
                UpcomingRidesAdapter(this, upcomingRidesPresenter!!, Data.autoData?.currency ?: resources.getString(
                    R.string.default_currency) ,this, this)
            upcomingRidesBinding.rvUpcomingRides.adapter=adapter
        }
        upcomingRidesBinding.swipeRefreshLayout.setOnRefreshListener(this)
        upcomingRidesBinding.swipeRefreshLayout.setColorSchemeResources(
            R.color.theme_color,
            R.color.theme_color_alpha
        )
        upcomingRidesBinding.swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white)
        upcomingRidesBinding.swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT)
        upcomingRidesBinding.swipeRefreshLayout.isEnabled = true
        // Register pushBroadcastReceiver to receive push updates.
        try {
            // Push updates arrive as local broadcasts on this action; onDestroy unregisters the
            // same receiver, and a failure in either call is only printed.
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(pushBroadcastReceiver, IntentFilter("fatafat-cart-broadcast"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The estimate API reports back through the ApiFareEstimate.Callback overrides in this
        // class, mainly showFareRange and showEditFareDialog.
        fareEstimate = ApiFareEstimate(this, this)

    }

    override fun onDestroy() {

        try {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(pushBroadcastReceiver)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * A pull refresh passes false, while resume, push and delete paths pass true; if no presenter
     * is bound yet the pull does nothing.
     */
    override fun onRefresh() {
        if (::mPresenter.isInitialized) {
            mPresenter.fetchRides(false)
        }
    }

    override fun onResume() {
        mPresenter.fetchRides(true)
        super.onResume()
    }




    /**
     * A null list leaves the adapter's current rides in place, but the refresh spinner is still
     * stopped.
     */
    override fun showRides(rideList: List<UpcomingRide>?) {
        if (rideList !=null) {
            adapter.setRides(rideList)
        }
        if (::upcomingRidesBinding.isInitialized) {
            upcomingRidesBinding.swipeRefreshLayout.isRefreshing=false
        }

    }

    override fun bindPresenter(presenter: UpcomingRidesContract.Presenter) {
        mPresenter = presenter
    }

    override fun onRidesRefreshDone() {

    }


    override fun onDirectionsReceived(
        list: ArrayList<JungleApisImpl.DirectionsResult>?,
        distanceText: String?,
        timeText: String?,
        distanceValue: Double,
        timeValue: Double,
        promoCoupon: PromoCoupon?,
        callFareEstimate: Boolean
    ) {
    }

    /**
     * Hands each broadcast to handlePushFlag on the UI thread, where the presenter and views can
     * be touched.
     */
    private val pushBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            runOnUiThread(Runnable { handlePushFlag(intent) })
        }
    }

    private fun handlePushFlag(intent: Intent?) {
        try {
            if (intent != null) {
                // A missing flag extra reads as -1, matches neither branch and is ignored; both
                // recognised flags trigger the same full refetch.
                val flag = intent.getIntExtra("flag", -1)
                when (flag) {
                    PushFlags.DISPLAY_MESSAGE.getKOrdinal() -> {
                        if (::mPresenter.isInitialized) {
                            mPresenter.fetchRides(true)
                        }
                    }
                    PushFlags.SCHEDULE_RIDE_REQUEST_CANCELLED.getKOrdinal() -> {
                        if (::mPresenter.isInitialized) {
                            mPresenter.fetchRides(true)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onBackButtonClicked(activity: UpcomingRidesActivity, view: View) {
        activity.onBackPressed()
    }

    override fun onCancelReasonSubmitted(reasons: String, addtionalReason: String) {
        getDetailsFragment()
    }

    /**
     * Both branches open TrackShuttleRideActivity with the same slide animation and differ only in
     * the last argument: 1 for an ongoing ride, 0 otherwise.
     */
    override fun onViewDetails(item: UpcomingRide) {
        if (item.isOngoing()) {
            startActivity(
                TrackShuttleRideActivity.createIntent(
                    this,
                    item,
                    1
                )
            )
            overridePendingTransition(
                R.anim.right_in,
                R.anim.right_out
            )
        } else {
            startActivity(
                TrackShuttleRideActivity.createIntent(
                    this,
                    item,
                    0
                )
            )
            overridePendingTransition(
                R.anim.right_in,
                R.anim.right_out
            )
        }
    }

    /**
     * Reads ride, pickupLatLng, dropLatLng and route from the fields filled during the
     * modify-location flow, so it is only meaningful after callDropLocationUpdateApi has run; of
     * the estimate values, only fare and poolFareId reach the dialog data.
     */
    override fun showEditFareDialog(
        currency: String?,
        fare: Double,
        rideDistance: Double,
        rideDistanceUnit: String?,
        rideTime: Double,
        rideTimeUnit: String?,
        poolFareId: Int,
        convenienceCharge: Double,
        text: String?,
        tollCharge: Double
    ) {

        // engagementId is converted with toInt, so a non-numeric id throws NumberFormatException,
        // and a null ride yields a null id.
        val dialogDatum = EditDropDialog.EditDropDatum(
            ride?.engagementId?.toInt(),
            pickupLatLng,
            ride?.pickUpAddress,
            dropLatLng,
            route,
            "",
            "",
            null,
            null,
            "",
            null
        )

        dialogDatum.customerFareEstimate = ride?.customerFareEstimate
        dialogDatum.fare = fare
        dialogDatum.poolFareId = poolFareId

            // The dialog's simple class name is used as the fragment tag; its drop choice comes
            // back through onDropLocationSelected.
            EditDropDialog.newInstance(dialogDatum).show(supportFragmentManager.beginTransaction(), EditDropDialog::class.java.simpleName)
    }

    /**
     * dropAddress and poolFareId are force-unwrapped, so a null from the dialog throws before any
     * request is sent. The loading dialog is opened only on the online path.
     */
    override fun onDropLocationSelected(
        dropLatLng: LatLng?,
        dropAddress: String?,
        dropName: String?,
        poolFareId: Int?
    ) {
        if (MyApplication.getInstance().isOnline()) {
            DialogPopup.showLoadingDialog(
                this,
                resources.getString(R.string.progress_wheel_loading)
            )
            sendModifyPickupRequest(dropAddress!!,poolFareId!!)
        } else {
            DialogPopup.alertPopup(this, "", resources.getString(R.string.alert_no_internet_connection))
        }
    }

    /**
     * Request code 200 is sent both as an extra and as the result code. The ride travels as a
     * serializable "address" extra and is read back under the same key in onActivityResult.
     */
    override fun onModifyLocation(upcomingRide: UpcomingRide) {
        val intent = Intent(this, UpcomingRideModifyLocation::class.java)
        intent.putExtra("request_code", 200)
        intent.putExtra("address", upcomingRide)
        startActivityForResult(intent, 200)
        overridePendingTransition(R.anim.right_in, R.anim.right_out)
    }

    private var fareEstimate: ApiFareEstimate? = null
    private var ride: UpcomingRide? = null
    /**
     * Only RESULT_OK replies to request 200 are handled. Missing coordinates default to 0.0, and
     * any exception in this block, such as a failed cast of the "address" extra, is caught and
     * printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                try {
                    // This loader is dismissed on the main thread inside
                    // callDropLocationUpdateApi's coroutine once directions return.
                    DialogPopup.showLoadingDialog(
                        this,
                        resources.getString(R.string.progress_wheel_loading)
                    )
                    val dropLat = data?.getDoubleExtra("current_latitude", 0.0)
                    val dropLng = data?.getDoubleExtra("current_longitude", 0.0)
                    route = data?.getStringExtra("current_route")
                    ride = data?.getSerializableExtra("address") as UpcomingRide?
                    if (MyApplication.getInstance().isOnline()) {
                        callDropLocationUpdateApi(dropLat,dropLng,route,ride)
                    } else {
                        DialogPopup.alertPopup(
                            this,
                            "",
                            resources.getString(R.string.alert_no_internet_connection)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Pickup and drop points kept for showEditFareDialog, showFareRange and
     * sendModifyPickupRequest; poolFlag is 1 for pool rides and 0 otherwise.
     */
    private var pickupLatLng: LatLng? = null
    private var dropLatLng: LatLng? = null
    private var poolFlag=0
    /**
     * All four arguments must be non-null; otherwise no request is made and a generic error toast
     * is shown. The pickup point always comes from the ride itself, since only the drop changes.
     */
    private fun callDropLocationUpdateApi(dropLat:Double?, dropLng:Double?, dropAddress:String?, upcomingRide: UpcomingRide?) {
        if (dropLat != null && dropLng != null && upcomingRide != null && dropAddress != null) {
            pickupLatLng = LatLng(
                upcomingRide.pickupLatitude.toDouble(),
                upcomingRide.pickupLongitude.toDouble()
            )
            dropLatLng = LatLng(dropLat, dropLng)

            // Region values are taken from the ride field rather than the upcomingRide parameter;
            // the only caller passes that same field, so both refer to the same ride.
            val region=Region()
            region.setVehicleType(ride?.vehicleType)
            region.setRideType(ride?.rideType)
            region.setRegionId(ride?.regionId)
            // For example, a ride whose rideType equals RideTypeValue.POOL's ordinal gives
            // poolFlag 1, and every other ride type gives 0.
            poolFlag=if (ride?.rideType==RideTypeValue.POOL.getOrdinal())
                1
            else
                0

            // Fetch the route in the background, then request a fare estimate for it on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                // Runs on the IO dispatcher so the network call stays off the main thread; the
                // unit string from getDistanceUnit is passed along with the two points.
                val result = JungleApisImpl.getDirections(
                    pickupLatLng!!,
                    dropLatLng!!,
                    null,
                    getDistanceUnit(),
                    "c_manim",
                    true,
                    true,
                    false
                )
                withContext(Dispatchers.Main)
                {

                    DialogPopup.dismissLoadingDialog()
                    // With an empty result the loader is still dismissed, but no estimate is
                    // requested and no dialog follows.
                    if(result.size > 0)
                    {
                        val routes: JungleApisImpl.DirectionsResult =result[0]
                        // encodedPolyline is only overwritten when the new route has a polyline,
                        // so an earlier value can persist and be sent with a later modify request.
                        if(routes.encodedPolyline.isNotEmpty()) {
                            encodedPolyline = routes.encodedPolyline
                        }
                        // distanceValue is divided by 1000 and timeValue by 60, so values of 12500
                        // and 1380 are passed as 12.5 and 23.0.
                        fareEstimate?.getFareEstimate(
                            this@UpcomingRidesActivity,
                            pickupLatLng,
                            dropLatLng,
                            routes.routeInfo.distanceValue /1000.0,
                            routes.routeInfo.timeValue/60.0,
                            poolFlag,
                            region,
                            null,
                            routes.latLngs,
                            null,
                            ride?.engagementId
                        )
                    }

                }
            }
            // Returning here skips the error toast below, which is reached only when an argument
            // was null.
            return
        }
        Utils.showToast(this, getString(R.string.alert_something_went_wrong))
    }

    private var encodedPolyline: String = ""

    /**
     * Any unit text containing "mile", such as "miles", selects "imperial"; a missing or empty
     * unit, or one like "km", selects "metric".
     */
    private fun getDistanceUnit(): String {
        if (Data.autoData != null && !TextUtils.isEmpty(Data.autoData!!.distanceUnit)) {
            val distanceUnit = Data.autoData!!.distanceUnit as String
            if (distanceUnit.contains("mile")) {
                return "imperial"
            }
        }
        return "metric"
    }

    /**
     * Builds the form for MODIFY_PICKUP_SCHEDULE from the ride and the drop point stored earlier;
     * ride is force-unwrapped, so this must follow onActivityResult.
     */
    private fun sendModifyPickupRequest(dropAddress: String,poolFareId:Int) {
            val params = HashMap<String, String>()
            params["pickup_id"] = ride!!.engagementId
        params["access_token"] = Data.userData.accessToken
        params["pool_fare_id"] = poolFareId.toString()
            params["drop_latitude"] = dropLatLng?.latitude.toString()
            params["drop_longitude"] = dropLatLng?.longitude.toString()
            params["drop_address"] = dropAddress
        // The polyline is sent only when one was captured from the directions result.
        if (encodedPolyline.isNotEmpty()) {
            params["encoded_polyline"] = encodedPolyline
        }
        ApiCommon<FeedCommonResponse>(this).dismissLoaderOnResponse(true)
            .execute(
                params,
                ApiName.MODIFY_PICKUP_SCHEDULE,
                object : APICommonCallback<FeedCommonResponse>() {
                    override fun onSuccess(
                        resp: FeedCommonResponse?,
                        message: String?,
                        flag: Int
                    ) {
                        // Success reloads through upcomingRidesPresenter.loadUpcomingRides rather
                        // than mPresenter.fetchRides.
                        upcomingRidesPresenter?.loadUpcomingRides()
                    }

                    override fun onError(
                        errType: FeedCommonResponse?,
                        errReason: String?,
                        errWhichApi: Int
                    ): Boolean {
                        return false
                    }
                })
    }

    override fun onFareLoadStarted() {
    }

    override fun onFareLoadFinished() {
    }

    /**
     * Shows a range instead of a single fare. For example, minFare "120" and maxFare "abc" produce
     * the formatted 120.0, then " - ", then the formatted 0.0, because unparsable values fall back
     * to 0.0.
     */
    override fun showFareRange(currency: String?, minFare: String?, maxFare: String?, convenienceCharge: Double, tollCharge: Double) {
        val dialogDatum = EditDropDialog.EditDropDatum(
            ride?.engagementId?.toInt(),
            pickupLatLng,
            ride?.pickUpAddress,
            dropLatLng,
            route,
            "",
            "",
            null,
            null,
            "",
            null
        )

        dialogDatum.customerFareEstimate = ride?.customerFareEstimate
        dialogDatum.fareText = Utils.formatCurrency(currency,minFare?.toDoubleOrNull() ?: 0.0).plus(" - ").plus(Utils.formatCurrency(currency,maxFare?.toDoubleOrNull() ?: 0.0))
        // The range path always sends poolFareId 0, whereas showEditFareDialog copies the id from
        // the estimate.
        dialogDatum.poolFareId = 0
        EditDropDialog.newInstance(dialogDatum).show(supportFragmentManager.beginTransaction(), EditDropDialog::class.java.simpleName)
    }

    override fun onFareEstimateHidden() {
    }

    /**
     * Only the delete action of the interactor has an effect here; dismissing it or choosing
     * modify does nothing.
     */
    override fun onModifyRide(item: UpcomingRide) {
        interactor = ModifyUpcomingFixedRideInteractor(this, object: ModifyUpcomingFixedRideInteractor.Callback{
            override fun onDeleteClicked(upcomingRide: UpcomingRide) {
                deleteScheduleRide(upcomingRide)

            }



            override fun onDismissed() {
            }

            override fun onModifyClicked(upcomingRide: UpcomingRide) {
            }

        }, item)
        interactor!!.show()
    }

    /**
     * Deletes a non-shuttle ride by its engagement id; on success the list is refetched and
     * HomeActivity.deferredDisplay is set to true.
     */
    private fun onDeleteRideConfirmed(activity: UpcomingRidesActivity, ride: UpcomingRide, view: View) {
        ApiCommon<FeedCommonResponse>(activity).showLoader(true).execute(hashMapOf("pickup_id" to ride.engagementId), ApiName.DELETE_SCHEDULE_RIDE, object : APICommonCallback<FeedCommonResponse>() {
            override fun onSuccess(resp: FeedCommonResponse?, message: String?, flag: Int) {
                activity.mPresenter.fetchRides(true)
                HomeActivity.deferredDisplay = true
            }

            override fun onError(errType: FeedCommonResponse?, errReason: String?, errWhichApi: Int): Boolean {
                return false
            }

        })
    }

    override fun onRideCancelled(isRideCancelled: Boolean, byDriver: Boolean) {
    }

    /**
     * Pops a pushed fragment first and restores the list title it may have changed; the activity
     * closes only when the back stack is empty.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            if (::upcomingRidesBinding.isInitialized) {
                upcomingRidesBinding.toolbar.tvTitle.text = getString(R.string.upcoming_rides_screen_tv_scheduled_rides)
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Non-shuttle rides ask for confirmation and then call onDeleteRideConfirmed; shuttle rides go
     * straight to UpcomingRideCommonApi with no confirmation.
     */
    override fun deleteScheduleRide(upcomingRide: UpcomingRide) {
        if (ServiceTypeValue.SHUTTLE.type != upcomingRide.rideType) {
            DialogPopup.showConfirmationDialog(this, getString(R.string.upcoming_rides_screen_alert_are_you_sure_delete_schedule_ride), { onDeleteRideConfirmed(this, upcomingRide, it) })
        } else {
            UpcomingRideCommonApi.deleteShuttleRide(this, upcomingRide, object : UpcomingRideCommonApi.Callback{
                override fun onResult(error: Boolean?) {
                    // The result is force-unwrapped, so a null throws; the list is refreshed and
                    // deferredDisplay set only when the callback passes true.
                    if (error!!) {
                        mPresenter.fetchRides(true)
                        HomeActivity.deferredDisplay = true
                    }
                }

            })
        }
    }

    override fun showRideDetails(upcomingRide: UpcomingRide) {
        onViewDetails(upcomingRide)
    }

    /**
     * Looks up the fragment by its full class name as the tag and returns null when none is
     * attached.
     */
    fun getDetailsFragment(): DetailsFragment? {
        return supportFragmentManager.findFragmentByTag(DetailsFragment::class.java.name) as DetailsFragment?
    }
}

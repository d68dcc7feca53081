/*
 * Handles a change of drop location during an engaged ride. It fetches a route from pickup to the
 * new drop on an IO coroutine, passing the pending multi-destination stops as waypoints when there
 * are any. Back on the main thread it dismisses the loading dialog and stores the first route's
 * region name and polyline. If the driver info allows customer fare adjustment, it posts that
 * route's distance and time to the fare-estimate API and shows an EditDropDialog with the fare
 * values returned. Otherwise it hands the new drop straight to the engaged-layout fragment.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.maps.model.LatLng
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.MultiDestDatum
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.directions.JungleApisImpl
import product.clicklabs.jugnoo.home.fragments.EngagedLayoutFragment
import product.clicklabs.jugnoo.retrofit.model.FareEstimateResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

object EditDropConfirmation {

    fun getDirectionsWithNewDropAndUpdate(
        activity: AppCompatActivity, autoData: AutoData?, searchResult: SearchResult,
        engagedLayoutFragment: EngagedLayoutFragment?
    ) {
        // Returning here also skips the dismissLoadingDialog call further down.
        if (autoData == null) return

        var finalDirectionDatumList: ArrayList<JungleApisImpl.DirectionsResult>? = null
        // This is read on the calling thread before the coroutine starts, so the waypoints are the
        // stops that were pending at call time.
        val list = getPendingDropLatLngs(true)
        // Direction calls run on IO, and all UI and dialog work has to switch back to Main inside
        // the withContext block below.
        CoroutineScope(Dispatchers.IO).launch {
            // Route through the remaining pending stops when there are any
            finalDirectionDatumList = if (list.isNotEmpty()) {
                JungleApisImpl.getDirections(
                    autoData.pickupLatLng, searchResult.latLng, list,
                    getDistanceUnit(), "c_p2d", false, false, false
                )
            } else {
                JungleApisImpl.getDirectionsWithoutWaypoints(
                    autoData.pickupLatLng, searchResult.latLng, null,
                    getDistanceUnit(), "c_p2d", false, false, false
                )
            }
            withContext(Dispatchers.Main) {
                DialogPopup.dismissLoadingDialog()

                // An empty route list ends the flow once the loading dialog is gone. Neither the
                // fare dialog nor the fragment update happens.
                if (finalDirectionDatumList!!.size <= 0) {
                    return@withContext
                }

                // Only the first route is used. Its distance and duration values become the
                // distance and time fields of the fare request.
                val rideDistance = finalDirectionDatumList!![0].directions.distance.value
                val rideTime = finalDirectionDatumList!![0].directions.duration.value
                // The region name is kept in EditDropDialog's shared field. Only the direct-update
                // branch copies it into Data.autoData here.
                EditDropDialog.regionName = finalDirectionDatumList!![0].regionName
                Data.autoData.encodedPolyline = finalDirectionDatumList!![0].encodedPolyline
                // All three conditions must hold to re-estimate the fare. For example,
                // customerFareAdjustment 1 with pickupLatitude 0 takes the direct update branch.
                if (autoData.driverInfo != null && autoData.driverInfo.customerFareAdjustment == 1 && autoData.driverInfo.pickupLatitude > 0) {
                    estimateFareForDrop(
                        activity,
                        autoData.getcEngagementId().toInt(),
                        autoData.pickupLatLng,
                        autoData.getPickupAddress(autoData.pickupLatLng),
                        searchResult.latLng,
                        searchResult.address,
                        searchResult.name,
                        autoData.driverInfo.currency, rideDistance, rideTime
                    )
                } else {
                    Data.autoData.regionName = EditDropDialog.regionName
                    engagedLayoutFragment?.updateDropLocationResult(searchResult, 0)
                }
            }
        }
    }

    private fun estimateFareForDrop(
        activity: AppCompatActivity, engagementId: Int?, pickupLatLng: LatLng?, pickupAddress: String?,
        toLatLng: LatLng?, toAddress: String?, toName: String?, currency: String?, distance: Double, time: Double
    ) {
        // The last four constructor arguments start empty. The fare fields among them are filled
        // from the API response in estimateFare before the dialog is built.
        val editDropDatum = EditDropDialog.EditDropDatum(
            engagementId,
            pickupLatLng,
            pickupAddress,
            toLatLng,
            toAddress,
            toName,
            currency,
            null, null, "", null
        )
        estimateFare(activity, editDropDatum, distance, time)
    }

    private fun estimateFare(
        activity: AppCompatActivity,
        editDropDatum: EditDropDialog.EditDropDatum, distance: Double, time: Double
    ) {
        // dropLatLng must be non-null because of the !! operators. Along this path it comes from
        // searchResult.latLng.
        val map: HashMap<String, String> = hashMapOf(
            "engagement_id" to "${editDropDatum.engagementId}",
            "latitude" to "${editDropDatum.dropLatLng!!.latitude}",
            "longitude" to "${editDropDatum.dropLatLng!!.longitude}",
            "distance" to "$distance",
            "time" to "$time",
        )

        ApiCommon<FareEstimateResponse>(activity)
            .execute(map,
                ApiName.FARE_ESTIMATE_WITH_NEW_DROP,
                object : APICommonCallback<FareEstimateResponse>() {
                    override fun onSuccess(
                        fareEstimateResponse: FareEstimateResponse?, message: String?,
                        flag: Int
                    ) {
                        // A null response body gets a generic alert, and no dialog is shown.
                        if (fareEstimateResponse != null) {
                            // These response values are copied onto the same datum that the new
                            // dialog instance receives.
                            editDropDatum.fareFixed = fareEstimateResponse.fareFixed
                            editDropDatum.fareFactor = fareEstimateResponse.fareFactor
                            editDropDatum.rideTypeEnabled = fareEstimateResponse.rideTypeEnabled
                            val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
                            // Any dialog already attached under the EditDropDialog tag is removed
                            // in the same transaction that shows the new one. This way only one
                            // dialog holds that tag after the commit.
                            removeDialog(fragmentTransaction, activity)
                            val fragment = EditDropDialog.newInstance(editDropDatum)
                            fragment.show(
                                fragmentTransaction,
                                EditDropDialog::class.java.simpleName
                            )
                        } else {
                            DialogPopup.alertPopup(
                                activity,
                                "",
                                activity.getString(R.string.alert_something_went_wrong)
                            )
                        }
                    }
                    override fun onError(
                        t: FareEstimateResponse?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        return false
                    }
                })
    }

    private fun getDistanceUnit(): String {
        // The result is "imperial" only when distanceUnit contains "mile". For example, "miles"
        // gives imperial, while "km", an empty unit or a null autoData gives metric.
        return if (Data.autoData != null && !TextUtils.isEmpty(Data.autoData.distanceUnit) && Data.autoData.distanceUnit.contains("mile")) "imperial" else "metric"
    }

    private fun removeDialog(
        fragmentTransaction: FragmentTransaction,
        activity: AppCompatActivity
    ) {
        val fragmentByTag =
            activity.supportFragmentManager.findFragmentByTag(EditDropDialog::class.java.simpleName)
        if (fragmentByTag != null) {
            fragmentTransaction.remove(fragmentByTag)
        }
    }

    /**
     * The result keeps the order of Data.autoData.multiDestinations. With pendingOnly false, every
     * destination is returned. With true, stops whose isPending() is false are skipped.
     * Data.autoData must be non-null here, since it is read without a check.
     */
    fun getPendingDropLatLngs(pendingOnly: Boolean): ArrayList<LatLng> {
        val forward = ArrayList<LatLng>()
        for (datum: MultiDestDatum in Data.autoData.multiDestinations) {
            if (pendingOnly && !datum.isPending()) {
                continue
            }
            // Each kept stop contributes exactly one LatLng. If there are no destinations, or none
            // are pending, the list comes back empty, which makes the caller use the route without
            // waypoints.
            forward.add(datum.getLatLng())
        }
        return forward
    }

}

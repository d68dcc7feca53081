/*
 * Takes no arguments and returns nothing; its effects are the transport fields and the started
 * activity. The request runs on the io scheduler and the reply is handled on the main thread. The
 * transport is written before the activity starts, because the detail screen reads it from there.
 * Failures are only printed.
 */
package product.clicklabs.jugnoo.p2prental.ptpbases.currentuserstatus.currentuserstatusfactory

import android.content.Intent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.VehicleListItem
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.clicklabs.jugnoo.p2prental.ptpbases.currentuserstatus.CurrentUserStatusNetworkApis
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.BaseApiRequest
import retrofit2.Retrofit

/**
 * Asks the server for the renter's rental in progress. The answer (with the feedback badges) is
 * kept in the transport, and a rental in progress is reopened in its booking detail, as opening
 * it from the rental history would.
 */
class CarRentalCurrentUserStatusFactory @Inject constructor(
    private val retrofit: Retrofit,
    private val transport: InjectTransport
) {

    fun checkCurrentUserStatus() {
        // When offline, it returns silently: no error is shown, and the transport keeps its
        // previous reply.
        if (!MyApplication.getInstance().isOnline()) return
        retrofit.create(CurrentUserStatusNetworkApis::class.java).fetchCurrentRentalStatus(BaseApiRequest())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                transport.carRentalCurrentRideResponse = response
                // With no rental in progress, the reply is kept, the earlier vehicle, request and
                // history fields stay as they were, and no screen opens.
                val ride = response.data.currentRide ?: return@subscribe
                transport.vehicleListItem = VehicleListItem(sessionId = ride.sessionId, vehicleId = ride.vehicleId)
                // The search window is the rental's requested start and end, placed at Data's
                // latitude and longitude.
                transport.fetchVehicleRequest = FetchVehicleRequest(ride.requestedStartTime, Data.latitude, Data.longitude, ride.requestedEndTime)
                transport.rentalHistoryItem = ride
                val activity = MyApplication.getInstance().getCurrentActivity() ?: return@subscribe
                // The boolean extra is keyed by RentalHistoryFragment's simple name, so the detail
                // screen must read the same key.
                activity.startActivity(Intent(activity, FindACarBookDetailActivity::class.java)
                    .putExtra(RentalHistoryFragment::class.java.simpleName, true))
            }, { it.printStackTrace() })
    }
}

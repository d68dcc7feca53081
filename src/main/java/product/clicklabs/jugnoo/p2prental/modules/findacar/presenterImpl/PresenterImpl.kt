/*
 * Sends the find-a-car network calls (vehicle listing, vehicle detail, booking request and
 * confirmation, ride start and end, cancellation, driver tracking) and reports each outcome to one
 * BaseMVP view. All eight public methods share the same path: check connectivity, optionally show
 * a loading dialog, log the request body as JSON, then subscribe to a Retrofit observable that
 * does its work on the IO scheduler and delivers on the main thread. Results go to routeResponse
 * and failures to handleError, and both dismiss the dialog before calling back into baseMvp. The
 * Retrofit instance, view and Gson are shared by every call.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.presenterImpl

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jugnoo.pay.utils.CallProgressWheel
import com.mimevo.feed.models.FeedCommonResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.SocketTimeoutException
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.CancelBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.ConfirmBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.EndRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.RequestForBookingRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.StartRideRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.VehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.response.TrackingP2PDriverRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.networkapis.FindACarNetworkApis
import product.clicklabs.jugnoo.p2prental.modules.findacar.presenter.Presenter
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R
import retrofit2.HttpException
import retrofit2.Retrofit

class PresenterImpl(mRetrofit: Retrofit, pBaseMVP: BaseMVP) : Presenter {
    /**
     * Shared by every request method, and a fresh FindACarNetworkApis proxy is built from it on
     * each call rather than cached.
     */
    private var retrofit: Retrofit = mRetrofit
    /**
     * Receives every result, whether it comes from the offline check, routeResponse or
     * handleError, so it must outlive any call still in flight.
     */
    private var baseMvp: BaseMVP = pBaseMVP
    /**
     * Pretty printing only affects the debug log output of request bodies; it plays no part in
     * what goes over the network.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Sends the vehicle listing request; the other request methods in this class differ from this
     * one only in the request type and the FindACarNetworkApis method they call.
     */
    override fun fetchVehicles(pVehicleListingRequest: FetchVehicleRequest, pShowProgress:Boolean) {

        // Connectivity is checked before anything else, so when offline no dialog is shown and no
        // request is built.
        if (MyApplication.getInstance().isOnline()) {
            // The dialog is optional, but handleError and routeResponse dismiss it either way.
            if(pShowProgress){
                // The dialog is attached to whatever activity is current at call time, not to the
                // view held in baseMvp.
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(),
                    MyApplication.getInstance().getCurrentActivity()
                        .getString(R.string.progress_wheel_loading))
            }
            // Serializes the whole request object into the debug log, so every field the caller
            // set appears there.
            Log.d(PresenterImpl::class.java.simpleName, gson.toJson(pVehicleListingRequest))
            // subscribeOn moves the network call off the calling thread, and observeOn brings the
            // result back so the handlers, the dialog dismissal and the baseMvp callbacks all run
            // on the Android main thread.
            val observable = retrofit.create(FindACarNetworkApis::class.java).fetchOfferVehicleList(pVehicleListingRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.observeOn(AndroidSchedulers.mainThread());
            // Method references become Kotlin function types here, then are wrapped in RxJava
            // Consumer instances for subscribe.
            val successHandler: (Any) -> Unit = this::routeResponse
            val exceptionHandler: (Throwable) -> Unit = this::handleError
            // The request starts only at this subscribe, and the method returns straight away; the
            // outcome arrives later through routeResponse or handleError.
            observable.subscribe(Consumer<Any>(successHandler), Consumer<Throwable>(exceptionHandler))
        }else{
            // The offline case reports an empty message with the REQUEST_TIMEOUT flag, which
            // differs from the USER_OFFLINE flag that handleError uses for network failures, so a
            // view can tell the two apart only by flag.
            baseMvp.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal);
        }
    }

    /**
     * Same flow as fetchVehicles, sending the booking confirmation through confirmVehicleBooking.
     */
    override fun confirmBooking(pConfirmBookingRequest: ConfirmBookingRequest, pShowProgress:Boolean) {

        if (MyApplication.getInstance().isOnline()) {
            if(pShowProgress){
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(),
                    MyApplication.getInstance().getCurrentActivity()
                        .getString(R.string.progress_wheel_loading))
            }
            Log.d(PresenterImpl::class.java.simpleName, gson.toJson(pConfirmBookingRequest))
            val observable = retrofit.create(FindACarNetworkApis::class.java).confirmVehicleBooking(pConfirmBookingRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.observeOn(AndroidSchedulers.mainThread());
            val successHandler: (Any) -> Unit = this::routeResponse
            val exceptionHandler: (Throwable) -> Unit = this::handleError
            observable.subscribe(Consumer<Any>(successHandler), Consumer<Throwable>(exceptionHandler))
        }else{
            baseMvp.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal);
        }
    }

    /**
     * Same flow as fetchVehicles, sending the end-of-ride request through endRide.
     */
    override fun endRide(pEndRideRequest: EndRideRequest, pShowProgress: Boolean) {

        if (MyApplication.getInstance().isOnline()) {
            if(pShowProgress){
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(),
                    MyApplication.getInstance().getCurrentActivity()
                        .getString(R.string.progress_wheel_loading))
            }
            Log.d(PresenterImpl::class.java.simpleName, gson.toJson(pEndRideRequest))
            val observable = retrofit.create(FindACarNetworkApis::class.java).endRide(pEndRideRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.observeOn(AndroidSchedulers.mainThread());
            val successHandler: (Any) -> Unit = this::routeResponse
            val exceptionHandler: (Throwable) -> Unit = this::handleError
            observable.subscribe(Consumer<Any>(successHandler), Consumer<Throwable>(exceptionHandler))
        }else{
            baseMvp.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal);
        }
    }

   /**
    * Same flow as fetchVehicles, sending the tracking request through carRentalTracking; each call
    * is a single request, so repeated tracking needs repeated calls.
    */
   override fun trackDriver(trackingP2PDriverRequest: TrackingP2PDriverRequest, pShowProgress: Boolean) {

        if (MyApplication.getInstance().isOnline()) {
            if(pShowProgress){
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(),
                    MyApplication.getInstance().getCurrentActivity()
                        .getString(R.string.progress_wheel_loading))
            }
            Log.d(PresenterImpl::class.java.simpleName, gson.toJson(trackingP2PDriverRequest))
            val observable = retrofit.create(FindACarNetworkApis::class.java).carRentalTracking(trackingP2PDriverRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.observeOn(AndroidSchedulers.mainThread());
            val successHandler: (Any) -> Unit = this::routeResponse
            val exceptionHandler: (Throwable) -> Unit = this::handleError
            observable.subscribe(Consumer<Any>(successHandler), Consumer<Throwable>(exceptionHandler))
        }else{
            baseMvp.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal);
        }
    }

    /**
     * Same flow as fetchVehicles, sending the booking request through requestForBooking.
     */
    override fun requestBooking(pRequestForBookingRequest: RequestForBookingRequest, pShowProgress: Boolean) {

        if (MyApplication.getInstance().isOnline()) {
            if(pShowProgress){
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(),
                    MyApplication.getInstance().getCurrentActivity()
                        .getString(R.string.progress_wheel_loading))
            }
            Log.d(PresenterImpl::class.java.simpleName, gson.toJson(pRequestForBookingRequest))
            val observable = retrofit.create(FindACarNetworkApis::class.java).requestForBooking(pRequestForBookingRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.observeOn(AndroidSchedulers.mainThread());
            val successHandler: (Any) -> Unit = this::routeResponse
            val exceptionHandler: (Throwable) -> Unit = this::handleError
            observable.subscribe(Consumer<Any>(successHandler), Consumer<Throwable>(exceptionHandler))
        }else{
            baseMvp.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal);
        }
    }

    /**
     * Same flow as fetchVehicles, fetching one vehicle's details through fetchVehicleDetail.
     */
    override fun fetchVehicleDetail(pRequestForBookingRequest: VehicleDetailRequest, pShowProgress: Boolean) {

        if (MyApplication.getInstance().isOnline()) {
            if(pShowProgress){
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(),
                    MyApplication.getInstance().getCurrentActivity()
                        .getString(R.string.progress_wheel_loading))
            }
            Log.d(PresenterImpl::class.java.simpleName, gson.toJson(pRequestForBookingRequest))
            val observable = retrofit.create(FindACarNetworkApis::class.java).fetchVehicleDetail(pRequestForBookingRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.observeOn(AndroidSchedulers.mainThread());
            val successHandler: (Any) -> Unit = this::routeResponse
            val exceptionHandler: (Throwable) -> Unit = this::handleError
            observable.subscribe(Consumer<Any>(successHandler), Consumer<Throwable>(exceptionHandler))
        }else{
            baseMvp.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal);
        }
    }

    /**
     * Same flow as fetchVehicles, sending the ride start through startRide.
     */
    override fun startRide(pRequestForBookingRequest: StartRideRequest, pShowProgress: Boolean) {

        if (MyApplication.getInstance().isOnline()) {
            if(pShowProgress){
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(),
                    MyApplication.getInstance().getCurrentActivity()
                        .getString(R.string.progress_wheel_loading))
            }
            Log.d(PresenterImpl::class.java.simpleName, gson.toJson(pRequestForBookingRequest))
            val observable = retrofit.create(FindACarNetworkApis::class.java).startRide(pRequestForBookingRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.observeOn(AndroidSchedulers.mainThread());
            val successHandler: (Any) -> Unit = this::routeResponse
            val exceptionHandler: (Throwable) -> Unit = this::handleError
            observable.subscribe(Consumer<Any>(successHandler), Consumer<Throwable>(exceptionHandler))
        }else{
            baseMvp.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal);
        }
    }

    /**
     * Same flow as fetchVehicles, sending the cancellation through cancelRide.
     */
    override fun cancelBooking(pCancelBookingRequest: CancelBookingRequest, pShowProgress: Boolean) {

        if (MyApplication.getInstance().isOnline()) {
            if(pShowProgress){
                CallProgressWheel.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(),
                    MyApplication.getInstance().getCurrentActivity()
                        .getString(R.string.progress_wheel_loading))
            }
            Log.d(PresenterImpl::class.java.simpleName, gson.toJson(pCancelBookingRequest))
            val observable = retrofit.create(FindACarNetworkApis::class.java).cancelRide(pCancelBookingRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            observable.observeOn(AndroidSchedulers.mainThread());
            val successHandler: (Any) -> Unit = this::routeResponse
            val exceptionHandler: (Throwable) -> Unit = this::handleError
            observable.subscribe(Consumer<Any>(successHandler), Consumer<Throwable>(exceptionHandler))
        }else{
            baseMvp.onError("", ApiResponseFlags.REQUEST_TIMEOUT.kOrdinal);
        }
    }

    /**
     * Called on the main thread for any failed request, and picks the flag from the kind of error
     * and the connectivity at the moment the failure arrives.
     */
    private fun handleError(pError: Throwable) {
        // Dismissal is unconditional, so it runs even when the caller passed pShowProgress as
        // false.
        CallProgressWheel.dismissLoadingDialog()
        // Network failures are reported as offline, anything else as a failed action
        if (MyApplication.getInstance().isOnline() && pError !is IOException && pError !is HttpException
            && pError !is SocketTimeoutException) {
            // Only reached when the device is online and the error is none of the three network
            // types, for example an online failure with an exception that is not an IOException
            // ends here with ACTION_FAILED; a null message becomes an empty string.
            baseMvp.onError(pError.message?:"", ApiResponseFlags.ACTION_FAILED.kOrdinal);
        } else {
            // Covers a SocketTimeoutException, an IOException or an HttpException, including
            // server error statuses, as well as any error at all that arrives while the device
            // reports offline; each of these is flagged USER_OFFLINE.
            baseMvp.onError(pError.message?:"", ApiResponseFlags.USER_OFFLINE.kOrdinal);
        }
    }

    /**
     * Receives every successful emission from the eight request methods, typed as Any, and decides
     * success or failure from the body rather than from the HTTP result.
     */
    private fun routeResponse(pResponse: Any) {
        // Dismissed before the view is notified, so the view's callback can show its own UI
        // without the loading dialog still on top.
        CallProgressWheel.dismissLoadingDialog()
        // Every response body is assumed to be a FeedCommonResponse, whichever request produced
        // it.
        var message = (pResponse as FeedCommonResponse).error
        // A null error field means success, and the whole response object is passed on unchanged
        // for the view to cast to the type it expects.
        if (message == null) {
            baseMvp.onSuccess(pResponse);
        } else {
            // A non-null error, even an empty one, is treated as a failure, with the server's text
            // and its own flag passed to the view together.
            baseMvp.onError(message, pResponse.flag);
        }
    }
}

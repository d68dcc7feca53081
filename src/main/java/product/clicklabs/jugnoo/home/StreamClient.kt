/*
 * Opens a streamed request for a driver's current location and hands each line of the response
 * body to a LocationStreamCallback. startLocationStream subscribes on the IO scheduler; the
 * response body is turned into a stream of lines by buildObservable, and because no observeOn is
 * applied, onResponse runs on that IO thread. An error calls scheduleReconnect, which stops the
 * stream and posts a restart 5000 ms later on a main-looper Handler. The disposable field is the
 * shared state: null means no stream is open, and stopLocationStream clears it and cancels any
 * pending restart.
 */
package product.clicklabs.jugnoo.home

import android.os.Handler
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okio.BufferedSource
import product.clicklabs.jugnoo.retrofit.RestClient2
import product.clicklabs.jugnoo.utils.Log

class StreamClient {
    private val tag = StreamClient::class.java.simpleName
    /**
     * Held subscription; startLocationStream only opens a stream while this is null.
     */
    private var disposable: Disposable? = null
    private val disposablesLazy = lazy {
        CompositeDisposable()
    }
    /**
     * Created on first use, so stopLocationStream can skip clearing callbacks when no reconnect
     * was ever posted.
     */
    private val handlerLazy = lazy {
        Handler(Looper.getMainLooper())
    }

    fun startLocationStream(params: HashMap<String, String>, callback: LocationStreamCallback) {
        // Repeated calls while a stream is held do nothing rather than opening a second one.
        if (disposable == null) {
            val observable = RestClient2.getApiService().getDriverCurrentLocation(params)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    buildObservable(it.source())
                }

            disposable = observable.subscribe({
                Log.d(tag, "onSuccess t=$it")
                // Passes a line on only while the held subscription is still live.
                if (disposable != null && disposable?.isDisposed == false) {
                    Log.d(tag, "onSuccess isDisposed=not")
                    callback.onResponse(it)
                }
            }, {
                Log.e(tag, "onError e=$it")
                scheduleReconnect(callback)
            }, {
                Log.i(tag, "onFinish")
                // Completion releases the subscription so that a later startLocationStream can
                // open a new stream (the subscription reads as disposed by now).
                if (disposable != null) {
                    stopLocationStream()
                }
            })
        }
    }

    fun stopLocationStream() {
        // A reconnect still waiting would open the stream again after it was stopped.
        if (handlerLazy.isInitialized()) getHandler().removeCallbacksAndMessages(null)
        if (disposable != null) {
            if (disposable?.isDisposed == false) disposable?.dispose()
            disposable = null
        }
    }

    /**
     * Stopping first nulls the subscription so the delayed startLocationStream passes its null
     * check; as long as errors keep coming, a new attempt follows every 5000 ms using
     * callback.params.
     */
    private fun scheduleReconnect(callback: LocationStreamCallback) {
        Log.e(tag, "reconnectWithDelay callback=$callback")
        stopLocationStream()
        getHandler().postDelayed({
            Log.e(tag, "reconnect startLocationStream callback=$callback")
            startLocationStream(callback.params, callback)
        }, 5000)
    }

    // Emits each line read from the streamed response body
    private fun buildObservable(source: BufferedSource): Observable<String> {
        // Closing the source on disposal can break a blocking read, which surfaces as the "Socket
        // closed" case handled below.
        return Observable.create { emitter: ObservableEmitter<String> ->
            emitter.setCancellable { source.close() }

            try {
                while (!source.exhausted()) {
                    // exhausted() returned false just before, so readUtf8Line has data and does
                    // not return null here.
                    if (!emitter.isDisposed) emitter.onNext(source.readUtf8Line()!!)
                }

                if (!emitter.isDisposed) emitter.onComplete()
            } catch (e: Exception) {
                Log.e(tag, "Exception e=$e")
                e.printStackTrace()
                // A closed socket ends the stream normally
                if (e.message == "Socket closed") {
                    if (!emitter.isDisposed) emitter.onComplete()
                } else {
                    if (!emitter.isDisposed) emitter.onError(e)
                }
            }
            if(!emitter.isDisposed) emitter.onComplete()
        }
    }

    private fun getHandler(): Handler {
        return handlerLazy.value
    }


    /**
     * Supplies the params reused on every reconnect and receives each raw line of the body.
     */
    interface LocationStreamCallback {

        val params: HashMap<String, String>

        fun onResponse(response: String)

    }
}

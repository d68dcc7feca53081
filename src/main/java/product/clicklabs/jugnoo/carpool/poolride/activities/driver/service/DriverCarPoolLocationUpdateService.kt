/*
 * Foreground service that turns location updates into periodic tracking requests for a carpool
 * session, sent as either a driver or a customer. onStartCommand saves the role and session id in
 * Prefs, starts a LocationFetcher with 30000L and goes foreground with an ongoing notification.
 * onLocationChanged reads those Prefs back, so it relies on a start command having run first. Each
 * update is passed to one of two presenters that receive this service as their BaseMVP. An intent
 * with stop_foreground set to 1, or a null intent, ends the service, and onDestroy stops the
 * fetcher.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.driver.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.os.IBinder

import androidx.core.app.NotificationCompat

import product.clicklabs.jugnoo.GCMIntentService
import product.clicklabs.jugnoo.LocationFetcher
import product.clicklabs.jugnoo.LocationUpdate
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.carpool.basepresenter.BaseMVP
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.request.CustomerLiveTrackingRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.customer.models.response.CustomerLiveTrackingResponse
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities.DriverCarPoolRideActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.DriverTrackingRequest
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.response.DriverTrackingResponse
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolCustomerPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenter.CarpoolDriverPresenter
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolCustomerPresenterImpl
import product.clicklabs.jugnoo.carpool.poolride.presenterImpl.CarpoolDriverDriverPresenterImpl
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs

class DriverCarPoolLocationUpdateService : Service(), BaseMVP, LocationUpdate {

    private val logTag: String = DriverCarPoolLocationUpdateService::class.java.simpleName

    /**
     * Null until onStartCommand creates it, and null again after stopLocationFetcher. Each start
     * replaces the previous one, so at most one fetcher reports to this service.
     */
    private var locationFetcher: LocationFetcher? = null

    /**
     * Both presenters are created with the service instance, and the role saved in Prefs decides
     * which one each update uses.
     */
    private val driverPresenter: CarpoolDriverPresenter = CarpoolDriverDriverPresenterImpl(this)
    private val customerPresenter: CarpoolCustomerPresenter = CarpoolCustomerPresenterImpl(this)
    
    /**
     * startForeground and every notify in onLocationChanged use this id, so they keep replacing
     * one ongoing notification instead of adding new ones.
     */
    private val notificationId : Int = 101

    /**
     * Build the notification shown for the foreground service.
     */
    private fun buildNotification(): Notification {
        val `when` = System.currentTimeMillis()
        val notificationIntent: Intent
        // If the current activity is the ride screen, or any activity that is not finishing, the
        // tap intent is an empty Intent. Only when no activity is current, or the current one is
        // finishing, does the intent open SplashNewActivity.
        if (MyApplication.getInstance().getCurrentActivity() != null && MyApplication.getInstance().getCurrentActivity() is DriverCarPoolRideActivity) {
            notificationIntent = Intent()
        } else if (MyApplication.getInstance().getCurrentActivity() != null && !MyApplication.getInstance().getCurrentActivity().isFinishing) {
            notificationIntent = Intent()
        } else {
            notificationIntent = Intent(this, SplashNewActivity::class.java)
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
        // instead of stacking a new one.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Android requires an explicit mutability flag on PendingIntents in newer releases, and
        // request code 0 makes each rebuild target the same PendingIntent.
        val notificationPendingIntent = PendingIntent.getActivity(
            this,
            0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )
        val bigTextStyle =
            NotificationCompat.BigTextStyle().bigText(getString(product.customer.alfa.R.string.carpool_screen_tv_ride_in_progress_car_pool))
        // Posts on the "silent" channel, which GCMIntentService.createNotificationChannel is
        // called to set up before the notification is shown.
        val builder = NotificationCompat.Builder(this, "silent")
        builder.setOngoing(true)
            .setContentTitle(getString(com.razorpay.R.string.app_name))
            .setStyle(bigTextStyle)
            .setContentText(getString(product.customer.alfa.R.string.carpool_screen_tv_ride_in_progress_car_pool))
            .setTicker(getString(com.razorpay.R.string.app_name))
            .setWhen(`when`)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, product.customer.alfa.R.mipmap.ic_launcher))
            .setSmallIcon(product.customer.alfa.R.mipmap.notification_icon)
            .setChannelId("silent")
            .setContentIntent(notificationPendingIntent)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            builder.setPriority(NotificationManager.IMPORTANCE_DEFAULT)
        }
        return builder.build()
    }

    /**
     * Does nothing when no fetcher is running. Otherwise it stops updates and clears the reference
     * so a later start begins fresh.
     */
    private fun stopLocationFetcher() {
        if (null != locationFetcher) {
            locationFetcher!!.stopLocationUpdates()
            locationFetcher = null
        }
    }

    /**
     * Any bind attempt throws UnsupportedOperationException, so the service runs only through
     * start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * Runs for each update delivered to this LocationUpdate. It reposts the notification, picks
     * coordinates and sends one tracking request. Any exception is printed and dropped, so one bad
     * update does not stop later ones.
     */
    override fun onLocationChanged(location: Location?) {
        try {

            // Defaults to the driver path when no role has been saved.
            val isDriver: Boolean = Prefs.with(this).getBoolean("cp_tracking_is_driver", true)

            val notification = buildNotification()

            // Rebuilding on each update re-evaluates the current activity, so the notification's
            // tap target follows the app state at that moment.
            GCMIntentService.createNotificationChannel(this, "silent").notify(
                notificationId, notification
            )

            // A null location becomes 0.0 and 0.0, which the next check treats as having no fix.
            var latitude: Double = location?.latitude ?: 0.0
            var longitude: Double = location?.longitude ?: 0.0

            // Both coordinates at zero count as no fix, so the stored coordinates are sent
            // instead. A null location therefore reports the saved position, and a real fix at
            // exactly 0,0 is handled the same way.
            if (latitude == 0.0 && longitude == 0.0) {
                latitude = LocationFetcher.getSavedLatitude(this)
                longitude = LocationFetcher.getSavedLongitude(this)
            }

            Log.d(logTag, "custom onReceive lat=" + latitude + ", lng=" + longitude)

            // Falls back to 0 if onStartCommand never saved a session, and is sent as its decimal
            // string, so 42 becomes "42".
            val sessionId = Prefs.with(this).getInt("current_cp_session_id", 0)

            if (isDriver) {

                val request =
                    DriverTrackingRequest(sessionId.toString(), UserLocations(latitude,longitude, ""))

                driverPresenter.driverTracking(request, false)

            } else {

                val request =
                    CustomerLiveTrackingRequest(sessionId.toString(), UserLocations(latitude,longitude, ""))

                customerPresenter.customerLiveTracking(request, false)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each start command reconfigures tracking from its extras and replaces any running fetcher.
     * It returns START_STICKY on success, and any exception falls through to START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(logTag, "service onStartCommand")
        try {
            // A stop_foreground extra of 1, or a restart by the system without an intent, ends the
            // service. START_NOT_STICKY keeps the system from restarting it.
            if (intent == null || intent.getIntExtra("stop_foreground", 0) == 1) {
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }

            // A missing is_driver extra means driver, matching the default that onLocationChanged
            // reads back.
            val isDriver = intent.getBooleanExtra("is_driver", true)

            Prefs.with(this).save("cp_tracking_is_driver", isDriver)
                
            // Both branches save session_id the same way and differ only in which interval key
            // receives 30000L. Neither interval key is read within this service.
            if (isDriver) {
                val sessionId = intent.getIntExtra("session_id", 0)
                Prefs.with(this).save("current_cp_session_id", sessionId)
                Prefs.with(this).save("customer_cp_driver_location_update_interval", 30000L)
            } else {
                val sessionId = intent.getIntExtra("session_id", 0)
                Prefs.with(this).save("current_cp_session_id", sessionId)
                Prefs.with(this).save("customer_cp_customer_location_update_interval", 30000L)
            }

            // Stops a fetcher left over from an earlier start command, so two fetchers never
            // report to this service at once.
            if (locationFetcher != null) {
                locationFetcher!!.stopLocationUpdates()
                locationFetcher = null
            }

            locationFetcher = LocationFetcher(this)
            locationFetcher!!.startLocationUpdates(this, 30000L)

            // The silent channel has to exist before startForeground posts a notification on it.
            GCMIntentService.createNotificationChannel(this, "silent")

            // The ongoing notification posted here shares notificationId with the reposts in
            // onLocationChanged.
            startForeground(notificationId, buildNotification())
            return START_STICKY
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return START_NOT_STICKY

    }


    override fun onSuccess(pResponse: Any) {
        if (pResponse is DriverTrackingResponse) {

        } else if (pResponse is CustomerLiveTrackingResponse) {

        }
    }

    override fun onError(pResponse: String, pErrorCode: Int) {

    }

    /**
     * Stops location updates when the service is torn down, for example after stopSelf from a
     * stop_foreground command.
     */
    override fun onDestroy() {
        stopLocationFetcher()
    }

}

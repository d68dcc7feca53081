/*
 * startServer binds a fresh StandInServer and resets the app's static state before each test.
 * stopServer destroys every activity started through start, then stops the server. Tests drive the
 * app by starting activities with start, follow, openApp and openHome, and by letting the main
 * looper run with waitUntil. Each waitUntil pass also delivers pushes by running GCMIntentService
 * for new start intents. post talks to the server directly, and signUp and bookShuttle use it to
 * build server-side state before the app looks.
 */
package product.clicklabs.jugnoo

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.SHA256Convertor
import product.customer.alfa.R
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import standin.StandInServer
import java.time.Duration

/**
 * Base of the app's tests: the stand-in server on the app's server_url, a fresh session state,
 * and ways to let the app run until something shows.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    /**
     * Set in startServer before every test; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var server: StandInServer

    /**
     * Read on every access. The cast fails if the manifest's application class is not
     * MyApplication.
     */
    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    @Before
    fun startServer() {
        server = bindServer()
        server.start()
        // These statics live as long as the test JVM, so any state not reset here carries from one
        // test into the next.
        Data.userData = null
        Data.autoData = null
        HomeActivity.interruptHandler = null
        Data.deepLinkReferralCode = ""
        Data.savedReferralCode = ""
        SplashNewActivity.pendingLoginResponseStr = null
        OTPConfirmScreen.otpVerified = false
        // Closes a loading dialog that an earlier test may have left open through the same static
        // helper.
        DialogPopup.dismissLoadingDialog()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The device is in the stand-in's service area (Sector 17) unless a test moves it.
        locateDevice(30.7398, 76.7827)
    }

    /** The port is the app's setting; another test run on this machine may hold it a while. */
    private fun bindServer(): StandInServer {
        // Retries every 200 ms for up to two minutes, about 600 tries, before the BindException
        // reaches the test.
        val end = System.currentTimeMillis() + 120_000
        while (true) {
            try {
                return StandInServer(8123)
            } catch (e: java.net.BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(200)
            }
        }
    }

    /**
     * Every controller start made, in order, so stopServer can destroy them newest first, ignoring
     * failures.
     */
    private val started = ArrayList<ActivityController<*>>()

    @After
    fun stopServer() {
        // The screens a test opened close, so nothing of theirs answers into the next test.
        started.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.stop()
    }

    /**
     * Runs the main looper, as time passes, until the condition holds. It gives up once the
     * timeout has passed both on the clock and on the looper's clock, which a slow machine runs
     * behind the wall clock (the screens' polls keep the looper's pace).
     */
    fun waitUntil(what: String, timeoutMs: Long = 20000, condition: () -> Boolean) {
        // With the default 20000 ms, a fast machine stops after 20 s of wall time, with the looper
        // far past its end. A machine that spends 300 ms per pass has the wall clock pass 20 s
        // after about 67 passes. It still needs 200 passes of 100 ms for the looper, so it stops
        // after about 60 s.
        val end = System.currentTimeMillis() + timeoutMs
        val looperEnd = SystemClock.uptimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Pushes are delivered before each check, so a condition on what a push changes can
            // hold in the same pass.
            receivePushes()
            if (condition()) return
            // Both clocks must be past their ends before the test fails with the awaited thing
            // named.
            if (System.currentTimeMillis() > end && SystemClock.uptimeMillis() > looperEnd) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /**
     * Compared by identity, so each started intent is delivered once, even when two pushes carry
     * equal contents.
     */
    private val pushesReceived = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Intent, Boolean>())

    /** The device runs the app's push service for each push the transport handed it. */
    private fun receivePushes() {
        // add returns false for an intent already delivered, which filters it out; each new push
        // runs in a fresh service instance.
        shadowOf(app).allStartedServices.filter { it.component?.className == GCMIntentService::class.java.name && pushesReceived.add(it) }
            .forEach { Robolectric.buildService(GCMIntentService::class.java, it).create().startCommand(0, 1) }
    }

    /** The notification the app posts after the action (another user's, say), once it shows. */
    fun notificationAfter(what: String, action: () -> Unit): android.app.Notification {
        val manager = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        // A snapshot of what already shows, so only notifications posted during or after the
        // action count.
        val before = manager.allNotifications.toSet()
        action()
        waitUntil(what) { manager.allNotifications.any { it !in before } }
        // When several new notifications show, the one with the latest when time is returned.
        return manager.allNotifications.filter { it !in before }.maxByOrNull { it.`when` }!!
    }

    /** A tap on the notification: the screen it opens, started. */
    fun tap(notification: android.app.Notification): Activity {
        // savedIntent is the intent the PendingIntent wraps. Its component names the activity, so
        // an intent without one fails here.
        val intent = shadowOf(notification.contentIntent).savedIntent
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<Activity>, intent).get()
    }

    /**
     * With no intent, an explicit one for the class is built. Every controller is recorded so
     * stopServer tears it down.
     */
    fun <T : Activity> start(activityClass: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(activityClass, intent ?: Intent(app, activityClass)).setup().also { started.add(it) }

    /** The first service of this class started since the last look; other services started meanwhile are passed. */
    fun startedService(serviceClass: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == serviceClass.name }

    fun locateDevice(latitude: Double, longitude: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude
        })
    }

    /** The activity the given one started last, started in turn. */
    fun <T : Activity> follow(from: Activity, activityClass: Class<T>): ActivityController<T> {
        // peek waits without removing anything, so the intent is still there for
        // nextStartedActivity to take.
        waitUntil("${activityClass.simpleName} to start") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        requireNotNull(intent) { "nothing was started" }
        // A different activity started first fails here rather than being skipped.
        check(intent.component?.className == activityClass.name) { "started ${intent.component?.className}" }
        return start(activityClass, intent)
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The message of the alert shown last, if any. */
    fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    fun click(view: View) {
        // performClick is false when the view has no click listener, and that fails the test
        // instead of passing silently.
        check(view.performClick()) { "nothing handles the click" }
    }

    /** A view and all views inside it. */
    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Fails with a NullPointerException when no TextView has this id under the view.
     */
    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /**
     * The app's start: the splash, which on a first start asks for the operator's code first; the
     * user skips it, as a user may, and the splash opens again.
     */
    fun openApp(link: Intent? = null): ActivityController<SplashNewActivity> {
        val first = start(SplashNewActivity::class.java, link)
        // isFinishing right after setup tells the two kinds of start apart.
        if (!first.get().isFinishing) return first
        val operator = follow(first.get(), EnterOperatorActivity::class.java).get()
        click(operator.findViewById(R.id.tvSkip))
        return follow(operator, SplashNewActivity::class.java)
    }

    /** A user who signed up earlier (signUp, which gave the auth key) opens the app: the splash leads to the home screen. */
    fun openHome(phone: String, authKey: String = signUp(phone, "Asha")): HomeActivity {
        // Saved before the splash starts, so the splash finds the key. The default signs up a new
        // user named Asha on every call without a key.
        AccessTokenGenerator.saveAuthKey(app, authKey)
        val splash = openApp().get()
        // Waits on the splash's next started activity, which follow then checks is HomeActivity.
        waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        return follow(splash, HomeActivity::class.java).get()
    }

    /** A list's first row, once the list is laid out. */
    fun firstRow(list: RecyclerView): View {
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1000 by 2000 layout lets the list
        // create its first row. An empty list has no row 0 and fails here.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list.getChildAt(0)
    }

    /** Where to, on the home: types into the place search and taps the first place it finds; the fare follows. */
    fun chooseDrop(home: HomeActivity, text: String) {
        click(home.findViewById(R.id.tvWhereToGo))
        home.findViewById<EditText>(R.id.etSearch).setText(text)
        val places = home.findViewById<RecyclerView>(R.id.rvSearchResults)
        // A search that finds nothing times out here.
        waitUntil("the places") { (places.adapter?.itemCount ?: 0) > 0 }
        click(firstRow(places))
        // The fare check needs Data.autoData set. A null estimated fare counts as 0 and keeps the
        // wait going.
        waitUntil("the fare estimate") { home.findViewById<View>(R.id.buttonConfirmRequest) != null && (Data.autoData.estimatedFare ?: 0.0) > 0 }
    }

    /** The home's request button, past the push permission, and Ok on the ride's confirmation, which it returns. */
    fun confirmRequest(home: HomeActivity): Dialog {
        // Granted before the tap, so no permission prompt comes between the tap and the
        // confirmation.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        click(home.findViewById(R.id.buttonConfirmRequest))
        // The newest dialog counts only while it shows, so a dismissed earlier one is not taken
        // for it.
        waitUntil("the confirmation") { latestDialog()?.isShowing == true }
        val confirmation = latestDialog()!!
        click(confirmation.findViewById(R.id.btnOk))
        return confirmation
    }

    /** Runs the service of this class that the app started, as the device would. */
    fun runStartedService(serviceClass: Class<out Service>) {
        // A fresh service instance each call, started with start id 1.
        Robolectric.buildService(serviceClass, startedService(serviceClass)).create().startCommand(0, 1)
    }

    /** A form post to the stand-in, as another device would make it. */
    fun post(path: String, vararg params: Pair<String, String>): JsonObject {
        // Plain HTTP to the loopback port the server binds; the app's own network code is not
        // involved.
        val connection = URL("http://127.0.0.1:8123$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Values are URL-encoded as UTF-8 and keys are sent as they are. For example,
        // "seats_selected" to "[1101,1102]" goes as seats_selected=%5B1101%2C1102%5D.
        connection.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        // The answer must be a single JSON object. An error status makes inputStream throw an
        // IOException.
        return connection.inputStream.use { JsonParser.parseReader(it.reader()).asJsonObject }
    }

    /**
     * Seats 1 to 3 of route 11's 07:30 journey tomorrow, Sector 17 to Tribune Chowk, paid in cash,
     * booked as the shuttle booking screen books them; the booking's row of the ride history.
     */
    fun bookShuttle(token: String): JsonObject {
        // Tomorrow is the current time plus 24 hours, formatted in UTC so the date does not shift
        // with the machine's zone.
        val tomorrow = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }.format(System.currentTimeMillis() + 86_400_000L)
        val booked = post("/book_fixed_ride", "access_token" to token, "route_id" to "11", "journey_id" to "1102", "journey_date" to tomorrow,
            "pickup_stop_id" to "101", "drop_stop_id" to "103", "seats_selected" to "[1101,1102,1103]", "payment_preference" to "1",
            "request_pickup_latitude" to "30.7398", "request_pickup_longitude" to "76.7827", "request_pickup_address" to "Sector 17",
            "request_drop_latitude" to "30.7060", "request_drop_longitude" to "76.7880", "request_drop_address" to "Sector 29")
        // booking_id links the answer to its history row. single fails when no row, or more than
        // one, carries that id.
        val id = booked.getAsJsonObject("booking_data").get("booking_id").asInt
        return server.history.ridesByUser.values.flatten().single { it.has("booking_id") && it.get("booking_id").asInt == id }
    }

    /** A user who signed up with this phone and name on another device; returns the auth key. */
    fun signUp(phone: String, name: String): String {
        post("/v3/customer/generate_login_otp", "phone_no" to phone)
        // The OTP is read from the server's pendingOtps, keyed by phone. The !! fails when
        // generate_login_otp left none.
        val user = post("/v3/customer/verify_otp", "phone_no" to phone, "login_otp" to server.pendingOtps[phone]!!)
            .getAsJsonObject("user_data")
        val authKey = user.get("auth_key").asString
        post("/update_user_profile", "access_token" to SHA256Convertor.getSHA256String(authKey + Config.getAuthSecretKey()),
            "updated_user_name" to name, "signup_onboarding" to "1")
        // The raw auth key is returned, not the hashed token, so callers hash it again when they
        // need a token.
        return authKey
    }
}

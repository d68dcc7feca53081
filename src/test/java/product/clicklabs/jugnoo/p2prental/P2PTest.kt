/*
 * Gives rental tests their shared steps: signing a phone up on the test server and making it the
 * app's user, sending the other party's JSON calls straight to the server, seeding vehicles and
 * bookings into the server's rental routes, and driving the date, time, payment, alert and history
 * screens. Seeding writes into server.p2p directly, so the rules the server checks on its routes
 * are not applied to seeded data. Order matters: the owner's phone must be signed up before
 * ownersVehicle looks its user up, and signIn must run before booking, which reads the customer
 * from Data.userData. Screen helpers wait with waitUntil for what they need before touching it.
 */
package product.clicklabs.jugnoo.p2prental

import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.fragments.PaymentMethodsFragment
import product.clicklabs.jugnoo.utils.SHA256Convertor
import product.customer.alfa.R
import standin.P2PRoutes
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Rental tests: a signed-in user, other users' calls to the stand-in, and the date and time pickers. */
abstract class P2PTest : AppTest() {

    val p2p: P2PRoutes get() = server.p2p

    /** Signs this phone up on the stand-in and makes it the app's user; returns its access token. */
    fun signIn(phone: String = "+15550100", name: String = "Asha Rao"): String {
        val token = tokenFor(phone, name)
        // The user id comes from the server's record made by signUp; the !! throws if the phone
        // has none. The last field is left empty.
        Data.userData = UserData(token, server.usersByPhone[phone]!!.userId, name, phone, "")
        return token
    }

    /**
     * The access token is the SHA-256 text of what signUp returns followed by the app's auth
     * secret key.
     */
    fun tokenFor(phone: String, name: String): String =
        SHA256Convertor.getSHA256String(signUp(phone, name) + Config.getAuthSecretKey())

    /** A JSON call to the stand-in, as the other party's phone would make it. */
    fun call(path: String, token: String, vararg fields: Pair<String, Any>): JsonObject {
        // The access token goes first, then each field; a Number stays a JSON number while
        // anything else is sent as its toString text, so 5 arrives as a number but "5" as a
        // string.
        val body = JsonObject().apply {
            addProperty("access_token", token)
            fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
        }
        // The path is joined after a slash, so callers pass it without a leading one, as in
        // p2p/customer/rental_history.
        val connection = URL("http://127.0.0.1:8123/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // HttpURLConnection's inputStream throws for an HTTP error status, so only answers with a
        // success status reach the parser, and asJsonObject throws if the answer is not a JSON
        // object.
        return connection.inputStream.use { JsonParser.parseReader(it.reader()).asJsonObject }
    }

    /** Tomorrow at this hour (local), as the server's UTC text. */
    fun tomorrowAt(hour: Int): String {
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        }
        // Formatting in UTC shifts the hour by the device's offset: at UTC+05:30, hour 10 tomorrow
        // is written as 04:30:00 of that same date. The leftover milliseconds are dropped by the
        // pattern.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(calendar.time)
    }

    /** Picks tomorrow at this hour in the date picker, then the time picker, the pickers open. */
    fun pickTomorrowAt(activity: FragmentActivity, hour: Int) {
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        waitUntil("the date picker") { picker(activity, "datePicker") != null }
        val date = picker(activity, "datePicker")!!
        // single throws unless the dialog holds exactly one DatePicker; Calendar and updateDate
        // both count months from zero, so the month passes through unchanged.
        views(date).filterIsInstance<DatePicker>().single()
            .updateDate(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
        // The last Button that views returns is taken as the confirming one; pressing it is what
        // brings up the time picker awaited next.
        click(views(date).filterIsInstance<Button>().last())
        waitUntil("the time picker") { picker(activity, "timePicker") != null }
        val time = picker(activity, "timePicker")!!
        views(time).filterIsInstance<TimePicker>().single().apply { hour.let { currentHour = it }; currentMinute = 0 }
        click(views(time).filterIsInstance<Button>().last())
        shadowIdle()
    }

    /**
     * Null when no fragment has the tag, when it is not a DialogFragment or when it is not yet
     * added, which is what the waits above poll on.
     */
    private fun picker(activity: FragmentActivity, tag: String): View? =
        (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.takeIf { it.isAdded }?.view

    /** A vehicle of this stand-in user, approved; listed from now for three days near Sector 17 when asked. */
    fun ownersVehicle(ownerPhone: String, listed: Boolean = true, modelId: String = "102"): P2PRoutes.Vehicle {
        // The owner's user id is looked up on the server, so that phone must have been signed up
        // first; the !! throws otherwise.
        val vehicle = P2PRoutes.Vehicle().apply {
            ownerId = server.usersByPhone[ownerPhone]!!.userId
            p2p.fillModel(this, 1, modelId)
            // The plate grows with the count of vehicles already held: with two present this one
            // ends in 1002, so plates stay distinct while vehicles are only added.
            cityId = 1; vehicleNumber = "CH01 ZZ ${1000 + p2p.vehicles.size}"; vehicleYear = 2020; verificationStatus = 1
            fields.putAll(mapOf("fuel_type" to "Petrol", "transmission_type" to "Manual", "no_of_doors" to "4", "color" to "White"))
            pickupDeliveryAvailable = 1
        }
        p2p.addVehicle(vehicle)
        if (listed) p2p.list(vehicle, P2PRoutes.Listing().apply {
            // The window runs from now for 3 × 24 × 3,600,000 = 259,200,000 ms, so bookings seeded
            // for tomorrow fall inside it.
            start = System.currentTimeMillis(); end = start + 3 * 24 * 3600_000L
            address = "Sector 22 Market"; latitude = 30.733; longitude = 76.776; farePerHour = 100.0
        })
        return vehicle
    }

    /** Presses Pay once the car's details, which the payment screen fetches as it opens, are in. */
    fun pay(payment: FragmentActivity) {
        val methods = payment.supportFragmentManager.fragments.filterIsInstance<PaymentMethodsFragment>().single()
        // Reading data is wrapped in runCatching, so a throw while it is read counts as not loaded
        // yet and the wait goes on.
        waitUntil("the car's details") { runCatching { methods.data }.isSuccess }
        click(payment.findViewById(R.id.btPay))
    }

    /** Presses OK on the alert shown last and returns its message. */
    fun okAlert(): String {
        waitUntil("an alert") { org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()!!
        // The message is read before OK is pressed, since the press dismisses the dialog.
        val message = alertMessage()!!
        click(alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE))
        shadowIdle()
        return message
    }

    /** The rental history, its rows loaded. */
    fun history(): RentalHistoryHost {
        val host = start(RentalHistoryHost::class.java).get()
        waitUntil("the rental history") { host.findViewById<RecyclerView>(R.id.rv_pending_rental_request)?.let { items(it) > 0 } == true }
        return host
    }

    /** A booking of the signed-in user for this vehicle, tomorrow 10:00 to 14:00, at this status. */
    fun booking(vehicle: P2PRoutes.Vehicle, status: Int, delivery: Boolean = false): P2PRoutes.Booking {
        val booking = P2PRoutes.Booking().apply {
            // Ids start at 49001 and rise by one per stored booking. The session comes from the
            // vehicle's listing, so the vehicle must have been listed.
            engagementId = 49001 + p2p.bookings.size; sessionId = vehicle.listing.sessionId; vehicleId = vehicle.vehicleId
            customerId = Data.userData.userId; this.status = status; fare = 400.0
            start = P2PRoutes.time(tomorrowAt(10)); end = P2PRoutes.time(tomorrowAt(14))
            // A delivery booking adds a drop-off location and raises the fare from 400 to 550.
            if (delivery) { this.delivery = 1; latitude = 30.76; longitude = 76.80; address = "Sector 9 House 12"; fare = 550.0 }
        }
        // Stored straight into the server's map by id, so no request rule runs and a booking
        // already under that id is replaced.
        p2p.bookings[booking.engagementId] = booking
        return booking
    }

    /** Every photo slot of these documents filled, as if uploaded. */
    fun photosTaken(booking: P2PRoutes.Booking, vararg documentIds: Int, slots: Int = 4) {
        // Each document id gets slots 0 to slots − 1 mapped to image text: the default fills four
        // slots, slots = 1 only slot 0. An earlier map for that id is replaced.
        documentIds.forEach { id -> booking.tripDocuments[id] = (0 until slots).associateWith { "https://images.invalid/$id/$it.jpg" }.toMutableMap() }
    }

    /** The booking detail opened from the first row of the rental history. */
    fun detailFromHistory(): org.robolectric.android.controller.ActivityController<product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity> {
        val history = history()
        click(listItem(history.findViewById(R.id.rv_pending_rental_request), 0))
        return follow(history, product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity::class.java)
    }

    /**
     * The condition holds at once, so the wait ends at its first check, with 2000 as its limit.
     */
    fun shadowIdle() = waitUntil("the main looper", 2000) { true }

    fun items(list: RecyclerView): Int = list.adapter?.itemCount ?: 0

    fun listItem(list: RecyclerView, position: Int): View {
        // A RecyclerView makes no view holders until measured and laid out, so the list gets 1080
        // pixels of width and up to 5000 of height; without this the lookup below finds nothing
        // and the !! throws, as it does for a row beyond that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}

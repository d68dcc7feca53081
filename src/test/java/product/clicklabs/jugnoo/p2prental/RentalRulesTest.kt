/*
 * Checks the rental rules from both sides. One test seeds an ongoing booking and expects the
 * find-a-car screen to jump straight to its detail, with two screens sharing one transport object.
 * The others send the owner's and customer's calls straight to the server and read each refusal,
 * in the order a booking moves: request, owner answer, payment, start and feedback, plus listing
 * and card checks.
 */
package product.clicklabs.jugnoo.p2prental

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarBookDetailActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.FindACarFragment
import product.customer.alfa.R

/** The app's rental component, the ongoing rental reopened at start, and the stand-in's rules. */
class RentalRulesTest : P2PTest() {

    /**
     * Returns the error text, or "flag" with the answer's flag when there is none, so a failed
     * assertion shows which answer came back.
     */
    private fun error(answer: com.google.gson.JsonObject) = answer.get("error")?.asString ?: "flag ${answer.get("flag")}"

    @Test
    fun theRentalScreensAreInjectedFromTheAppsComponentAndAnOngoingRentalReopens() {
        tokenFor("+15550200", "Kiran Owner")
        signIn()
        booking(ownersVehicle("+15550200"), 8)
        // Screens get their dependencies through the application's injector, so it must exist.
        assertNotNull(app.androidInjector())
        val first = start(FindACarActivity::class.java).get()
        val fragment = first.supportFragmentManager.findFragmentById(R.id.container) as FindACarFragment
        // With an ongoing booking, opening the screen is expected to start another activity on its
        // own.
        waitUntil("the ongoing rental") { shadowOf(first).peekNextStartedActivity() != null }
        assertEquals(FindACarBookDetailActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        val second = start(FindACarActivity::class.java).get().supportFragmentManager.findFragmentById(R.id.container) as FindACarFragment
        // One transport for all screens: the component's singleton.
        assertSame(fragment.transport, second.transport)
    }

    @Test
    fun bookingsFollowTheRules() {
        val owner = tokenFor("+15550200", "Kiran Owner")
        val customer = signIn()
        val vehicle = ownersVehicle("+15550200")
        val session = vehicle.listing.sessionId
        // Requests name the listing's session, not the vehicle.
        fun request(token: String, from: Int, to: Int) = call("p2p/customer/request_booking", token, "session_id" to session,
            "start_time" to tomorrowAt(from), "end_time" to tomorrowAt(to))

        // The owner is refused as a customer of their own car.
        assertEquals("You can't book your own car.", error(request(owner, 10, 12)))
        // A return at 10 before a pickup at 12 is refused.
        assertEquals("Please choose a valid pickup and return time.", error(request(customer, 12, 10)))
        val id = request(customer, 10, 12).getAsJsonObject("data").get("engagement_id").asString
        // A second request by the same customer for the same car is refused even for a later,
        // non-overlapping hour.
        assertEquals("You already have a booking for this car.", error(request(customer, 13, 14)))
        // Payment is refused while the owner has not answered.
        assertEquals("This booking can't be paid for now.", error(call("p2p/customer/confirm_booking", customer, "engagement_id" to id, "payment_preference" to 1)))
        call("p2p/owner/update_requested_ride", owner, "engagement_id" to id, "engagement_status" to 5)
        // After the owner's status 5 answer, another customer asking for 11 to 13 overlaps the
        // held 10 to 12 and is refused.
        assertEquals("The car is already booked for part of that time.", error(request(tokenFor("+15550401", "Mira"), 11, 13)))
        // A second answer to the same request is refused.
        assertEquals("This request has already been answered or withdrawn.",
            error(call("p2p/owner/update_requested_ride", owner, "engagement_id" to id, "engagement_status" to 3)))
        call("p2p/customer/confirm_booking", customer, "engagement_id" to id, "payment_preference" to 1)
        // After payment, starting is expected to answer with flag 146.
        assertEquals(146, call("p2p/customer/start_ride", customer, "engagement_id" to id).get("flag").asInt)
        assertEquals("This booking is not waiting for delivery.", error(call("p2p/owner/update_requested_ride", owner, "engagement_id" to id, "engagement_status" to 12)))
        // Taking the vehicle off with status 0 is refused while it has a confirmed booking.
        assertEquals("The vehicle has a confirmed booking; cancel it first.", error(call("p2p/owner/change_vehicle_working_status", owner, "vehicle_id" to vehicle.vehicleId, "status" to 0)))
        assertEquals("You can rate a rental once it has ended.", error(call("p2p/customer/rental_feedback", customer, "engagement_id" to id, "rating" to 5)))
        assertEquals("Please enter a valid card number.", error(call("add_card", customer, "card_number" to "4242 4242 4242 4241")))
        // An unknown token gets flag 107.
        assertEquals(107, call("p2p/customer/rental_history", "not-a-session").get("flag").asInt)
    }

    @Test
    fun anUnapprovedVehicleCantBeListed() {
        val owner = signIn("+15550200", "Kiran Owner")
        // Added unlisted, then its verification status lowered to 0 before listing is asked for.
        val vehicle = ownersVehicle("+15550200", listed = false).apply { verificationStatus = 0 }
        assertEquals("Your vehicle can be listed once its documents are approved.", error(call("p2p/owner/change_vehicle_working_status", owner,
            "vehicle_id" to vehicle.vehicleId, "status" to 1, "start_time" to tomorrowAt(9), "end_time" to tomorrowAt(18),
            "fare_per_hour" to 100, "address" to "Sector 22")))
    }
}

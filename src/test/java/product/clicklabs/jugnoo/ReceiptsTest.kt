/*
 * Exercises screens that deal with fares, receipts and cards against the test server: fare details
 * by location, the payment receipt, favourite drivers, the store web page and the Stripe 3-D
 * Secure card setup. Rows are compared as text, since rows() lays a list out and joins every
 * TextView of each row with spaces, so one row reads like "Base fare ₹ 25". Tests sign in first
 * wherever the server needs a user, and waitUntil waits out each asynchronous call before anything
 * is read.
 */
package product.clicklabs.jugnoo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.stripe.android.model.Card
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.datastructure.EndRideData
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.stripe.Stripe3DApi
import product.customer.alfa.R

/** Fare details, payment receipt, favourite drivers, the store's web page and the card setup. */
class ReceiptsTest : AccountAppTest() {

    /**
     * Texts are joined in view-tree order, so reordering the views in a row layout changes every
     * expected string.
     */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { i ->
            views(list.getChildAt(i)).filterIsInstance<TextView>().joinToString(" ") { it.text.toString() }
        }
    }

    /**
     * The screen takes its location from these extras, so the coordinates alone choose the city.
     */
    private fun fareDetailsAt(lat: Double, lng: Double) = start(FareDetailsActivity::class.java,
        Intent(app, FareDetailsActivity::class.java).putExtra("latitude", lat).putExtra("longitude", lng)).get()

    @Test
    fun fareDetailsListTheFaresOfTheCityWhereTheUserIs() {
        signIn("+16505550201", "Asha")
        // These coordinates fall in a city that the test server serves in kilometres and rupees.
        val screen = fareDetailsAt(30.74, 76.78)
        val list = screen.findViewById<RecyclerView>(R.id.rvFareDetails)
        waitUntil("the fares") { list.adapter != null }
        assertEquals("Fare Details", text(screen.window.decorView, R.id.tvTitle))
        val shown = rows(list)
        // Each vehicle starts with a "name(type)" header row, and index 4 is its per-km row,
        // compared in lower case so the label's casing does not matter.
        assertEquals("Auto(Auto)", shown[0])
        assertEquals("Base fare ₹ 25", shown[1])
        assertEquals("per km ₹ 8", shown[4].lowercase())
        // A region without a per-minute fare shows no such row; the note comes last.
        assertTrue(shown.contains("Bike(Bike)") && !shown.contains("Per minute ₹ 0"))
        assertTrue(shown.last().startsWith("Fares are shown before taxes"))

        // In miles where the city counts in miles, and no note when it has none.
        val elsewhere = fareDetailsAt(37.78, -122.41).findViewById<RecyclerView>(R.id.rvFareDetails)
        waitUntil("the fares") { elsewhere.adapter != null }
        // The second city has no note, so the list ends on its per-mile row, and amounts show as
        // sent, 3.5 and not 3.50.
        assertEquals(listOf("Sedan(Car)", "Base fare \$ 3.5", "Per minute \$ 0.3", "Per waiting minute \$ 0.4", "Per mi \$ 1.8"), rows(elsewhere))
    }

    @Test
    fun fareDetailsOutsideTheServedCitiesSaySoAndClose() {
        signIn("+16505550202", "Ravi")
        // These coordinates lie outside every city the server serves.
        val screen = fareDetailsAt(51.5, -0.12)
        waitUntil("the answer") { alertMessage() != null }
        assertEquals("We don't serve this area yet.", alertMessage())
        tapAlert()
        // Tapping the alert's button also closes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun paymentReceiptShowsTheRideThatEndedAndCloses() {
        // The receipt reads the ended ride from the shared Data object, so it has to be set before
        // the activity starts; the stored time is reformatted for display.
        Data.rideData.endRideData = EndRideData().apply { rideId = "4521"; rideDate = "2024-03-12 09:30:00" }
        val screen = start(PaymentSuccessfulActivity::class.java,
            Intent(app, PaymentSuccessfulActivity::class.java).putExtra("message", "Paid ₹120 by card")).get()
        val root = screen.window.decorView
        assertEquals("#4521", text(root, R.id.tvRideId))
        assertEquals("12 Mar 2024, 9:30 AM", text(root, R.id.tvRideDate))
        assertEquals("Paid ₹120 by card", text(root, R.id.tvMessage))
        click(screen.findViewById(R.id.btnDone))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun favouriteDriversCanBeRemovedUntilNoneIsLeft() {
        val user = signIn("+16505550203", "Mei")
        // Seeds two favourites directly on the server before the screen opens.
        server.history.addFavouriteDriver(user, 7, "Karan", "CH01 AB 1234", 4.8)
        server.history.addFavouriteDriver(user, 9, "Simran", "CH02 CD 5678", 4.5)
        val screen = start(FavouriteDriversActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.recycleViewFavourite)
        waitUntil("the drivers") { list.adapter != null }
        assertEquals(listOf("Karan CH01 AB 1234 4.8", "Simran CH02 CD 5678 4.5"), rows(list))

        click(list.getChildAt(0).findViewById(R.id.ivRemoveFavDriver))
        assertEquals("Remove Karan from your favourite drivers?", alertMessage())
        tapAlert()
        waitUntil("the removal") { list.adapter!!.itemCount == 1 }
        // Removing a driver marks the server record with status 0 instead of deleting it.
        assertEquals(0, server.history.favouriteDriversByUser[user.userId]!![0].get("status").asInt)
        // The empty-state layout stays hidden while one driver remains.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.linearLayoutFavkDriver).visibility)

        // Called only to lay the list out again, so that the remaining row is attached before it
        // is tapped.
        rows(list)
        click(list.getChildAt(0).findViewById(R.id.ivRemoveFavDriver))
        tapAlert()
        waitUntil("the empty list") { screen.findViewById<View>(R.id.linearLayoutFavkDriver).visibility == View.VISIBLE }

        // A removed driver stays off the list when the screen opens again.
        val again = start(FavouriteDriversActivity::class.java).get()
        waitUntil("the answer") { again.findViewById<View>(R.id.linearLayoutFavkDriver).visibility == View.VISIBLE }
    }

    @Test
    fun storeWebPageOpensTheUsersPageAndBackStepsThroughIt() {
        val user = signIn("+16505550204", "Noor")
        val screen = start(FatafatWebActivity::class.java, FatafatWebActivity.createIntent(app, "Fatafat")).get()
        assertEquals("Fatafat", text(screen.window.decorView, R.id.tvTitle))
        val web = screen.findViewById<WebView>(R.id.webView)
        waitUntil("the page") { shadowOf(web).lastLoadedUrl != null }
        // The page URL carries the signed-in user's id as user_id.
        assertEquals("http://127.0.0.1:8123/fatafat/store?user_id=${user.userId}", shadowOf(web).lastLoadedUrl)
        click(screen.findViewById(R.id.ivBack))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun cardIsSetUpFor3DSecureWithTheServersSecret() {
        val user = signIn("+16505550205", "Ola")
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var secret = ""
        val results = ArrayList<Pair<Boolean, String>>()
        // onResult collects every outcome in order, and onClientSecret records the secret and
        // returns it unchanged.
        val api = Stripe3DApi(screen, object : Stripe3DApi.Stripe3DCallback {
            override fun onResult(pStatus: Boolean, pMessage: String): Boolean = results.add(pStatus to pMessage)
            override fun onClientSecret(pClientID: String): String = pClientID.also { secret = it }
        })
        api.fetchClientSecretFromServer(true)
        waitUntil("the secret") { secret.isNotEmpty() }
        // A Stripe client secret starts with its intent's id followed by "_secret", so the part
        // before that is the setup intent's id.
        val intentId = secret.substringBefore("_secret")
        // Stripe's public Visa test number.
        val card = Card.create("4242424242424242", 8, 2030, "123")
        api.confirm3DCard(card, intentId, PaymentOption.STRIPE_CARDS, true)
        waitUntil("the card") { results.isNotEmpty() }
        assertEquals(true to "Your card ending in 4242 has been added.", results[0])
        val saved = server.history.cardsByUser[user.userId]!!.single()
        assertEquals("Visa", saved.get("brand").asString)
        assertEquals("08", saved.get("exp_month").asString)
        // Only the brand and the expiry, with the month zero-padded, reach the server record; the
        // full card number does not.
        assertFalse(saved.has("card_number"))

        // The setup can't be confirmed twice.
        api.confirm3DCard(card, intentId, PaymentOption.STRIPE_CARDS, true)
        waitUntil("the answer") { results.size == 2 }
        // Confirming the same intent a second time fails with the expired message.
        assertEquals(false to "This card setup has expired. Please add the card again.", results[1])
    }

    @Test
    fun cardSetupWithoutNetworkSaysSo() {
        signIn("+16505550206", "Ivo")
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Removes the active network, so confirm3DCard meets no connection from the start.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        var answered = false
        Stripe3DApi(screen, object : Stripe3DApi.Stripe3DCallback {
            override fun onResult(pStatus: Boolean, pMessage: String) = true.also { answered = true }
            override fun onClientSecret(pClientID: String) = pClientID.also { answered = true }
        }).confirm3DCard(Card.create("4242424242424242", 8, 2030, "123"), "seti_1", PaymentOption.STRIPE_CARDS, true)
        assertEquals(screen.getString(R.string.alert_connection_lost_desc), alertMessage())
        // Neither callback runs; the failure shows only as the connection-lost alert.
        assertFalse(answered)
    }
}

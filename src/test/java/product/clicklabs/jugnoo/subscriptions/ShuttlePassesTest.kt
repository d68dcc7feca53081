/*
 * Covers shuttle passes. With server.shuttle.shuttleMode set, opening home leads to
 * ShuttleSubscriptions. The first test picks the weekly plan, gets cash refused and a card payment
 * answered unpaid, then pays with paymentsGoThrough set and returns home. The second skips the
 * passes, reaches them again from home's menu, buys one from the Purchase tab and finds it in the
 * active tab. The saved card preference and paymentsGoThrough must be set before payByCard for a
 * payment to succeed.
 */
package product.clicklabs.jugnoo.subscriptions

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.subscriptions.activities.ShuttleSubscriptions
import product.clicklabs.jugnoo.subscriptions.adapters.ShuttleSubscriptionViewPageAdapters
import product.clicklabs.jugnoo.subscriptions.fragment.SubscriptionDetailFragment
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

/** An operator in shuttle mode offers its passes on the way in; one is bought with the app's payment options. */
class ShuttlePassesTest : AppTest() {

    /** A signed-up user opens the app while the operator runs in shuttle mode: the passes open. */
    private fun openPasses(phone: String): ShuttleSubscriptions {
        // Set before openHome, so home sees shuttle mode on its first load.
        server.shuttle.shuttleMode = true
        val home = openHome(phone)
        // peek does not consume the intent, so follow can still start that activity.
        waitUntil("the passes") { shadowOf(home).peekNextStartedActivity() != null }
        val passes = follow(home, ShuttleSubscriptions::class.java).get()
        // The adapter's count is read instead of child views, which do not exist before layout.
        waitUntil("the plans") { (passes.findViewById<RecyclerView>(R.id.rvSubscriptions)?.adapter?.itemCount ?: 0) > 0 }
        return passes
    }

    /** Proceed on the pass's details, and the saved card of the payment options. */
    private fun payByCard(detail: SubscriptionDetailFragment) {
        click(detail.requireView().findViewById(R.id.btProceed))
        // payByCard only waits for the card row to appear. Callers save the card preference
        // beforehand.
        waitUntil("the card option") { latestDialog()?.findViewById<View>(R.id.tvPaymentCard)?.visibility == View.VISIBLE }
        click(latestDialog()!!.findViewById(R.id.tvPaymentCard))
    }

    private fun okOnAlert() {
        // The cast to android.app.AlertDialog gives access to getButton.
        val alert = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE))
    }

    @Test
    fun aPassIsBoughtByCardOnceThePaymentGoesThrough() {
        val passes = openPasses("+16505550801")
        // Measuring and laying out the list creates its row views, so getChildAt(0) returns a row.
        val plans = passes.findViewById<RecyclerView>(R.id.rvSubscriptions).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        assertEquals(2, plans.adapter!!.itemCount)
        assertEquals("Weekly commuter pass", text(plans.getChildAt(0), R.id.tv_subscription_name))
        click(plans.getChildAt(0))
        // The lambda finds the fragment again each time, and single() throws if there is none or
        // more than one.
        val detail = { passes.supportFragmentManager.fragments.filterIsInstance<SubscriptionDetailFragment>().single() }
        waitUntil("the pass's details") { detail().view != null }
        assertEquals("10", text(detail().requireView(), R.id.tvRidesValue))

        // Cash can't buy a pass; a card is charged through the payment service, which answers unpaid.
        click(detail().requireView().findViewById(R.id.btProceed))
        waitUntil("the payment options") { latestDialog()?.findViewById<View>(R.id.tvPaymentCash) != null }
        // Cash is refused with an alert that mentions cash.
        click(latestDialog()!!.findViewById(R.id.tvPaymentCash))
        waitUntil("the cash answer") { alertMessage()?.contains("cash") == true }
        okOnAlert()

        // The card id is saved under the preference key before paying.
        Prefs.with(app).save("selected_stripe_card", "card-1")
        payByCard(detail())
        waitUntil("the card answer") { alertMessage() == "Your payment could not be completed. Please try again." }
        okOnAlert()
        // An unpaid charge creates no pass.
        assertTrue(server.shuttle.passes.isEmpty())

        server.shuttle.paymentsGoThrough = true
        payByCard(detail())
        waitUntil("the pass") { alertMessage() == "Your Weekly commuter pass is active." }
        // The bought pass has the weekly plan's subscription id, 31.
        assertEquals(31, server.shuttle.passes.single().subscriptionId)
        okOnAlert()
        // Confirming the success alert starts HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(passes).nextStartedActivity.component!!.className)
    }

    @Test
    fun skippingThePassesGoesHomeWhoseMenuListsThemAndBuysOne() {
        val passes = openPasses("+16505550802")
        val skip = passes.findViewById<TextView>(R.id.bt_skip)
        assertEquals(View.VISIBLE, skip.visibility)
        click(skip)
        // Skipping reports to the server, which records it in clientIds.
        waitUntil("the app told") { server.shuttle.clientIds.isNotEmpty() }
        // Shuttle mode is cleared before going home, and the wait below sees home's data load turn
        // it back on.
        product.clicklabs.jugnoo.Data.autoData.setShuttleMode(0)
        val home = follow(passes, HomeActivity::class.java).get()
        waitUntil("the home data") { product.clicklabs.jugnoo.Data.autoData.isShuttleEnabled }
        // This time home does not start the passes screen again.
        assertEquals(null, shadowOf(home).peekNextStartedActivity())

        // The menu lists the passes: none held, one bought from the Purchase tab, then held.
        click(home.findViewById(R.id.bMenu))
        // The drawer entry is found by its tag.
        click(home.findViewById<android.view.ViewGroup>(R.id.llDrawerMenu).findViewWithTag("shuttle_passes"))
        val list = follow(home, ShuttleSubscriptions::class.java).get()
        val pager = list.findViewById<ViewPager>(R.id.shuttlesubscriptions_viewpager)
        // The pager's adapter gives access to both tab fragments: 0 is the held passes, 1 is the
        // plans for sale.
        val tabs = pager.adapter as ShuttleSubscriptionViewPageAdapters
        waitUntil("no pass held") { tabs.getActiveSubscriptions().view?.findViewById<View>(R.id.tvNoSubscriptions)?.visibility == View.VISIBLE }
        pager.currentItem = 1
        waitUntil("the plans") { (tabs.getPurchaseSubscriptions().view?.findViewById<RecyclerView>(R.id.rvSubscriptions)?.adapter?.itemCount ?: 0) > 0 }
        click(firstRow(tabs.getPurchaseSubscriptions().requireView().findViewById(R.id.rvSubscriptions)))
        val detail = { list.supportFragmentManager.fragments.filterIsInstance<SubscriptionDetailFragment>().single() }
        waitUntil("the pass's details") { detail().view != null }
        server.shuttle.paymentsGoThrough = true
        Prefs.with(app).save("selected_stripe_card", "card-1")
        payByCard(detail())
        waitUntil("the pass") { alertMessage() == "Your Weekly commuter pass is active." }
        okOnAlert()
        // A pass bought from the menu's list starts no activity afterwards, unlike the first test.
        assertEquals(null, shadowOf(list).peekNextStartedActivity())
        pager.currentItem = 0
        waitUntil("the pass held") { tabs.getActiveSubscriptions().view?.findViewById<RecyclerView>(R.id.rvSubscriptions)?.adapter?.itemCount == 1 }
        click(firstRow(tabs.getActiveSubscriptions().requireView().findViewById(R.id.rvSubscriptions)))
        // For a pass already held, Proceed is hidden.
        waitUntil("the held pass's details") { detail().view?.findViewById<View>(R.id.btProceed)?.visibility == View.GONE }
        assertEquals("Weekly commuter pass", text(detail().requireView(), R.id.tv_subscription_namee))
    }
}

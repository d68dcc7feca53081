/*
 * Drives the full-time partnership purchase on FullTimePartnerActivity against the test server's
 * promotion routes. Both tests first need openPayment, which goes from the what-to-do screen
 * through a video and the price to the payment methods. statusDialog reads the outcome dialog only
 * while it is visible. The first test has a wallet payment refused, with nothing stored. It then
 * sets paymentsGoThrough and expects partner id 901 to be stored and shown. The second expects
 * both checkout rows to end in the failure layout and leave two unpaid records.
 */
package product.clicklabs.jugnoo.promotion

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.promotion.fulltimepartner.FullTimePartnerActivity
import product.clicklabs.jugnoo.promotion.fulltimepartner.fragments.PaymentMethodsFragment
import product.clicklabs.jugnoo.promotion.fulltimepartner.fragments.PaymentStatusDialog
import product.clicklabs.jugnoo.promotion.fulltimepartner.fragments.WhatToDoFragment
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivity
import product.customer.alfa.R

class PartnerTest : PromoTest() {

    /**
     * The fragment is looked up by a tag equal to its class name. The result is null both before
     * the fragment is added and before its view is created, so a non-null result means the screen
     * is shown.
     */
    private fun fragmentView(activity: FragmentActivity, tag: String): View? =
        activity.supportFragmentManager.findFragmentByTag(tag)?.view

    /** From the partner types to the payment methods of the full-time partnership. */
    private fun openPayment(): FullTimePartnerActivity {
        // As the partner types screen opens it.
        val partner = start(FullTimePartnerActivity::class.java, android.content.Intent(app, FullTimePartnerActivity::class.java)
            .putExtra("share_activity_from_deep_link", false)).get()
        // The activity opens on WhatToDoFragment. The header check below only passes once that
        // fragment's view is in the window.
        waitUntil("what to do") { fragmentView(partner, WhatToDoFragment::class.java.name) != null }
        assertEquals(partner.getString(R.string.refer_earn_screen_tv_what_to_do_header), text(partner.window.decorView, R.id.tvFullTimePartnerHeader))

        // A to-do video plays full screen.
        click(partner.findViewById(R.id.ivLayout2Play))
        // nextStartedActivity consumes the recorded intent, and only its target class is compared.
        // The video it carries is not checked here.
        assertEquals(YoutubeVideoActivity::class.java.name, shadowOf(partner).nextStartedActivity.component!!.className)

        click(partner.findViewById(R.id.btnWhatWeDo))
        // The price text must match exactly, currency sign included. Pay Now is only pressed after
        // this, so the amount has loaded first.
        waitUntil("the price") { partner.findViewById<TextView>(R.id.tvSubscriptionAmount)?.text == "\u20b9100" }
        click(partner.findViewById(R.id.btnPayNow))
        waitUntil("the payment methods") { fragmentView(partner, PaymentMethodsFragment::class.java.name) != null }
        return partner
    }

    private fun statusDialog(activity: FragmentActivity): View? =
        (activity.supportFragmentManager.findFragmentByTag(PaymentStatusDialog::class.java.name) as DialogFragment?)
            ?.takeIf { it.isVisible }?.view

    @Test
    fun fullTimePartnerPaysFromTheWalletAndIsToldTheOutcome() {
        val asha = signIn("+16505550501", "Asha")
        val partner = openPayment()

        // The payment service answers unpaid: the server's reason shows and nothing is bought.
        click(partner.findViewById(R.id.relativeLayoutPaytm))
        waitUntil("the refusal") { alertMessage() == "Your payment could not be completed. Please try another payment method." }
        // After the refusal, no partner has been recorded on the server.
        assertTrue(promotion.partners.isEmpty())

        // Only the server's answer changes. The same wallet row is clicked again and now succeeds.
        promotion.paymentsGoThrough = true
        click(partner.findViewById(R.id.relativeLayoutPaytm))
        waitUntil("the status") { statusDialog(partner) != null }
        val status = statusDialog(partner)!!
        assertEquals(View.VISIBLE, status.findViewById<View>(R.id.layout_payment_success).visibility)
        assertEquals("Your partner id is 901", text(status, R.id.tvPaymentStatusPartnerId))
        // partners is keyed by user id. The stored id must match the 901 that the dialog shows.
        assertEquals(901, promotion.partners[asha.userId])

        // The continue button on the success layout leaves for HomeActivity.
        click(status.findViewById(R.id.btnAageBadhe))
        assertEquals(HomeActivity::class.java.name, shadowOf(partner).nextStartedActivity.component!!.className)
    }

    @Test
    fun paytmAndRazorpayCheckoutsAnswerUnpaid() {
        signIn("+16505550502", "Asha")
        val partner = openPayment()

        click(partner.findViewById(R.id.rlPaytmAllInOne))
        waitUntil("the failure") { statusDialog(partner) != null }
        assertEquals(View.VISIBLE, statusDialog(partner)!!.findViewById<View>(R.id.layout_payment_failure).visibility)
        // Try Again closes the dialog and keeps the payment methods on screen, so the second
        // checkout row can still be clicked.
        click(statusDialog(partner)!!.findViewById(R.id.btnTryAgain))
        waitUntil("the dialog to close") { statusDialog(partner) == null }

        click(partner.findViewById(R.id.llRazorPay))
        waitUntil("the failure") { statusDialog(partner) != null }
        assertEquals(partner.getString(R.string.refer_earn_screen_tv_payment_failure_status), text(statusDialog(partner)!!, R.id.tvPaymentStatus))
        // paymentsGoThrough is never set in this test, so both attempts are recorded as unpaid,
        // one for each checkout.
        assertEquals(2, promotion.partnerPayments.size)
        assertTrue(promotion.partnerPayments.values.none { it.paid })
    }
}

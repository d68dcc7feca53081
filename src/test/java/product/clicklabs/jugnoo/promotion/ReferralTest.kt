/*
 * Covers ShareActivity, the referral screen. The first test checks the totals for two referred
 * users, their list and today's credits. It then follows the share intent, and its link opens a
 * claimable gift on a signed-out device. The second test refers a driver through a dialog and has
 * the server refuse the same driver again. Started with isForC2D, the screen opens the dialog by
 * itself and finishes once the thanks is confirmed.
 */
package product.clicklabs.jugnoo.promotion

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.promotion.fragments.ReferralTxnFragment
import product.customer.alfa.R

class ReferralTest : PromoTest() {

    @Test
    fun freeRidesScreenShowsTheReferralsAndTheirList() {
        val asha = signIn("+16505550301", "Asha")
        referredUser("+16505550302", "Ravi", asha.referralCode)
        referredUser("+16505550303", "Mei", asha.referralCode)

        val activity = start(ShareActivity::class.java).get()
        // The count text ends with a newline and then the number, so this waits until two
        // referrals have loaded.
        waitUntil("the totals") { activity.findViewById<TextView>(R.id.tvReferralsCount).text.endsWith("\n2") }
        assertEquals(asha.referralCode, activity.findViewById<TextView>(R.id.tvReferralCodeValue).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.tvCashEarned).text.endsWith("100"))
        // The referrals were made after signIn returned, so the UserData object that signIn
        // returned was updated once the screen loaded.
        assertEquals(2.0, asha.referralMessages.referralsCount, 0.0)

        click(activity.findViewById(R.id.tvReferralsCount))
        waitUntil("the referred users") { activity.findViewById<RecyclerView>(R.id.rvTransactions)?.childCount == 2 }
        val list = activity.findViewById<RecyclerView>(R.id.rvTransactions)
        // Row order is not asserted, so the names are compared as a set.
        assertEquals(setOf("Ravi", "Mei"), (0..1).map { text(list.getChildAt(it), R.id.tvTxnName) }.toSet())

        // Today's credits: both joined today.
        activity.onBackPressed()
        // Back pops the transactions fragment, which is tagged by its class name.
        waitUntil("the list to close") { activity.supportFragmentManager.findFragmentByTag(ReferralTxnFragment::class.java.name) == null }
        click(activity.findViewById(R.id.tvCashEarnedToday))
        waitUntil("today's credits") { activity.findViewById<RecyclerView>(R.id.rvTransactions)?.childCount == 2 }

        // Sharing goes through the share sheet with the user's code and link.
        activity.onBackPressed()
        // Waiting for an empty back stack makes sure the next click reaches the share screen, not
        // a list still on top.
        waitUntil("the list to close") { activity.supportFragmentManager.backStackEntryCount == 0 }
        click(activity.findViewById(R.id.tvMoreSharingOptions))
        // The started intent is a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("alfa://refer?referral_code=${asha.referralCode}&user_id=${asha.userId}"))

        // A friend opens the link on a phone the app was just installed on: past the operator's
        // code, the splash offers Asha's gift.
        AccessTokenGenerator.saveAuthKey(app, "")
        // With the saved key replaced and userData cleared, the app starts with no signed-in user.
        Data.userData = null
        // The link is cut from the share text up to the first whitespace.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(Regex("alfa://refer\\S+").find(share.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value))
        // resolveActivity finds the activity declared for the link, and setClassName makes the
        // intent explicit so openApp launches exactly that one.
        val splash = openApp(link.setClassName(app, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)).get()
        waitUntil("the gift") {
            splash.supportFragmentManager.findFragmentByTag("ClaimGiftFragment")?.view?.findViewById<View>(R.id.btnClaimGift)?.visibility == View.VISIBLE
        }
        // The wait above ensures the view exists, so requireView does not throw here.
        assertEquals("Asha sent you a free ride", text(splash.supportFragmentManager.findFragmentByTag("ClaimGiftFragment")!!.requireView(), R.id.tvGiftFrom))
    }

    /**
     * Fills both fields and submits, without waiting for any answer.
     */
    private fun referDriverIn(dialog: Dialog, name: String, phone: String) {
        dialog.findViewById<EditText>(R.id.etDriverName).setText(name)
        dialog.findViewById<EditText>(R.id.etDriverPhone).setText(phone)
        click(dialog.findViewById(R.id.btnReferDriver))
    }

    @Test
    fun driverIsReferredOnceAndAScreenOpenedForItCloses() {
        val asha = signIn("+16505550304", "Asha")
        val activity = start(ShareActivity::class.java).get()
        click(activity.findViewById(R.id.rlShareDriver))
        // The referral dialog is the most recently shown dialog after the click.
        val dialog = ShadowDialog.getLatestDialog()
        referDriverIn(dialog, "Kiran", "6505550390")
        waitUntil("the thanks") { alertMessage() == "Thank you! We will get in touch with Kiran." }
        // referredDrivers holds a list per user id, and single() fails unless exactly one driver
        // was stored.
        assertEquals("6505550390", promotion.referredDrivers[asha.userId]!!.single().phoneNo)

        // The same driver again is refused with the server's reason.
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // The thanks alert is dismissed first, so the next alertMessage check reads the refusal
        // and not the old thanks.
        click(activity.findViewById(R.id.rlShareDriver))
        referDriverIn(ShadowDialog.getLatestDialog(), "Kiran", "6505550390")
        waitUntil("the refusal") { alertMessage() == "This driver has already been referred." }

        // Opened only to refer a driver, the screen asks at once and closes after the thanks.
        val forDriver = start(ShareActivity::class.java, Intent(app, ShareActivity::class.java).putExtra("isForC2D", true)).get()
        // No click is needed: in this mode the dialog is already showing when the activity starts.
        referDriverIn(ShadowDialog.getLatestDialog(), "Lata", "6505550391")
        waitUntil("the thanks") { alertMessage() == "Thank you! We will get in touch with Lata." }
        // Confirming the thanks is what finishes the activity.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(forDriver.isFinishing)
    }
}

/*
 * Drives the part-time partner screens, where a user earns from people who sign up with their
 * referral code. Referred users and their rides are made through server calls; the screen then
 * lists them and shows a total, which the assertions fit at 50 per referred user plus 10 per
 * finished ride: 60 for one user with a ride, 100 for two users, 110 for two users and one ride.
 * The tests refer a driver, which the server records, and a customer, who gets a text message; add
 * bank details through the document screens; and transfer the balance, the server refusing amounts
 * under 100 or above the balance.
 */
package product.clicklabs.jugnoo.promotion

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.fragments.DocumentUploadFragment
import product.clicklabs.jugnoo.home.dialogs.TransferToAccountDialog
import product.clicklabs.jugnoo.home.fragments.ReferralEarningsFragment
import product.clicklabs.jugnoo.promotion.parttimepartner.PartTimePartnerActivity
import product.clicklabs.jugnoo.promotion.parttimepartner.fragments.ReferralCustomerDriverFragment
import product.clicklabs.jugnoo.promotion.parttimepartner.fragments.ReferralTypesFragment
import product.clicklabs.jugnoo.utils.SHA256Convertor
import product.customer.alfa.R

class PartTimePartnerTest : PromoTest() {

    /** As the partner types screen opens it. */
    private fun openPartTime(): PartTimePartnerActivity =
        start(PartTimePartnerActivity::class.java, Intent(app, PartTimePartnerActivity::class.java)
            .putExtra("share_activity_from_deep_link", false)).get()

    /** A ride the user takes on their own phone, which the server moves on until it ends. */
    private fun rideTaken(phone: String) {
        // The token is rebuilt from the server's auth key for that phone and the app's secret, so
        // the ride is requested as that user, not the signed-in one.
        val token = "access_token" to SHA256Convertor.getSHA256String(server.usersByPhone[phone]!!.authKey + Config.getAuthSecretKey())
        post("/request_ride", token, "region_id" to "1", "latitude" to "30.7398", "longitude" to "76.7827",
            "op_drop_latitude" to "30.7333", "op_drop_longitude" to "76.7794")
        // The earnings checked later count this ride, so these four polls must be enough for it to
        // end.
        repeat(4) { post("/get_current_user_status", token) }
    }

    /**
     * Presses the latest alert's positive button without waiting for it, so callers wait for the
     * alert first.
     */
    private fun okAlert() = click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE))

    @Test
    fun partnerSeesReferredUsersAndRefersADriverAndACustomer() {
        val asha = signIn("+16505550601", "Asha")
        // Signing up with the partner's code makes this user appear in the partner's list.
        referredUser("+16505550602", "Ravi", asha.referralCode)
        rideTaken("+16505550602")
        val activity = openPartTime()
        waitUntil("the referred users") { activity.findViewById<RecyclerView>(R.id.rvReferredUsers)?.childCount == 1 }
        assertEquals("Ravi", text(activity.findViewById<RecyclerView>(R.id.rvReferredUsers).getChildAt(0), R.id.tvUserName))
        assertEquals("1 rides", text(activity.findViewById<RecyclerView>(R.id.rvReferredUsers).getChildAt(0), R.id.tvRidesCount))
        // One referred user with one ride gives ₹ 60.
        assertEquals("\u20b9 60", text(activity.window.decorView, R.id.tvTotalEarnings))
        assertEquals(asha.referralCode, text(activity.window.decorView, R.id.tvReferralCodeValue))

        click(activity.findViewById(R.id.cvReferMore))
        // Each screen step is awaited by its fragment tag and view.
        waitUntil("the referral types") { activity.supportFragmentManager.findFragmentByTag(ReferralTypesFragment::class.java.name)?.view != null }
        click(activity.findViewById(R.id.vBgReferDriver))
        waitUntil("the driver form") { activity.supportFragmentManager.findFragmentByTag(ReferralCustomerDriverFragment::class.java.name)?.view != null }
        activity.findViewById<EditText>(R.id.etDriverName).setText("Kiran")
        activity.findViewById<EditText>(R.id.etDriverPhone).setText("6505550690")
        click(activity.findViewById(R.id.btnSendSMS))
        waitUntil("the thanks") { alertMessage() == "Thank you! We will get in touch with Kiran." }
        // The driver referral is kept on the server under the partner's id.
        assertEquals("Kiran", promotion.referredDrivers[asha.userId]!!.single().name)
        okAlert()
        // OK on the thanks removes the form fragment.
        waitUntil("back to the types") { activity.supportFragmentManager.findFragmentByTag(ReferralCustomerDriverFragment::class.java.name) == null }

        // A customer is invited by a text message carrying the referral link.
        click(activity.findViewById(R.id.vBgReferCustomer))
        waitUntil("the customer form") { activity.supportFragmentManager.findFragmentByTag(ReferralCustomerDriverFragment::class.java.name)?.view != null }
        activity.findViewById<EditText>(R.id.etDriverName).setText("Lata")
        activity.findViewById<EditText>(R.id.etDriverPhone).setText("6505550691")
        click(activity.findViewById(R.id.btnSendSMS))
        // For a customer an SMS intent starts instead, addressed to the typed number with the
        // referral code in its body.
        val sms = shadowOf(activity).nextStartedActivity
        assertEquals("smsto:6505550691", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("referral_code=${asha.referralCode}"))
    }

    @Test
    fun earningsAreTransferredOnceTheBankDetailsAreIn() {
        val asha = signIn("+16505550603", "Asha")
        referredUser("+16505550604", "Ravi", asha.referralCode)
        referredUser("+16505550605", "Mei", asha.referralCode)
        val activity = openPartTime()
        // Two referred users without rides give ₹ 100.
        waitUntil("the total") { text(activity.window.decorView, R.id.tvTotalEarnings) == "\u20b9 100" }

        click(activity.findViewById(R.id.cvTotalEarning))
        waitUntil("the earnings") { activity.findViewById<RecyclerView>(R.id.rvEarningTiles)?.adapter?.itemCount == 3 }
        val transfer = activity.findViewById<View>(R.id.btnTransfer)
        // Transfer stays disabled until bank details are saved.
        assertFalse(transfer.isEnabled)
        assertEquals(activity.getString(R.string.referrals_screen_tv_add_bank_details), text(activity.window.decorView, R.id.tvBankDetailsStatus))

        // The bank details: the bank document's fields, through the document screens.
        click(activity.findViewById(R.id.clBankDetails))
        waitUntil("the bank document") { activity.findViewById<RecyclerView>(R.id.rvVerificationDocs)?.childCount == 1 }
        click(activity.findViewById<RecyclerView>(R.id.rvVerificationDocs).getChildAt(0))
        // The bank document's form is ready once its root holds three text fields; only the first
        // two are filled.
        waitUntil("its fields") { activity.supportFragmentManager.findFragmentByTag(DocumentUploadFragment::class.java.name)?.view
            ?.findViewById<ConstraintLayout>(R.id.clRoot)?.let { views(it).filterIsInstance<EditText>().size == 3 } == true }
        val upload = activity.supportFragmentManager.findFragmentByTag(DocumentUploadFragment::class.java.name)!!.requireView()
        val fields = views(upload.findViewById(R.id.clRoot)).filterIsInstance<EditText>()
        fields[0].setText("12345678")
        fields[1].setText("12345678")
        click(upload.findViewById(R.id.btSubmit))
        // Saving is confirmed by an alert, dismissed before the button is checked.
        waitUntil("the saved details") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        okAlert()
        waitUntil("the transfer button") { transfer.isEnabled }
        assertEquals(activity.getString(R.string.referrals_screen_tv_bank_details_added), text(activity.window.decorView, R.id.tvBankDetailsStatus))

        // Transfers above the balance are refused; the balance is then transferred.
        click(transfer)
        waitUntil("the transfer dialog") { activity.supportFragmentManager.findFragmentByTag(TransferToAccountDialog::class.java.name)?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag(TransferToAccountDialog::class.java.name)!!.requireView()
        // The amount starts at the whole balance.
        assertEquals("100", dialog.findViewById<EditText>(R.id.etTransferAmount).text.toString())
        dialog.findViewById<EditText>(R.id.etTransferAmount).setText("150")
        click(dialog.findViewById(R.id.btnTransfer))
        // 150 is above the balance of 100 and is refused with a toast.
        assertEquals(activity.getString(R.string.referrals_screen_alert_amount_more_than_balance), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.etTransferAmount).setText("100")
        click(dialog.findViewById(R.id.btnTransfer))
        // A valid amount asks for confirmation first.
        assertEquals("Transfer \u20b9 100 to your bank account?", alertMessage())
        okAlert()
        waitUntil("the transfer") { alertMessage()!!.startsWith("Your transfer has been requested") }
        // The server records one withdrawal of the full 100.
        assertEquals(100.0, promotion.withdrawals[asha.userId]!!.single().amount, 0.0)
        // With the balance spent, the button is disabled again.
        waitUntil("the spent balance") { !transfer.isEnabled }
    }

    @Test
    fun transfersTheServerRefuses() {
        val asha = signIn("+16505550606", "Asha")
        referredUser("+16505550607", "Ravi", asha.referralCode)
        val token = "access_token" to asha.accessToken
        // One referred user's 50 is below the 100 minimum and refused.
        assertEquals("You can transfer 100.0 or more.", post("/mlm_withdraw_money", token, "amount" to "50").get("error").asString)
        referredUser("+16505550608", "Mei", asha.referralCode)
        rideTaken("+16505550608")
        // After a second user and a ride the balance is 110, so 140 is refused.
        assertEquals("Your balance is 110.0.", post("/mlm_withdraw_money", token, "amount" to "140").get("error").asString)
        // The whole 110 is accepted.
        assertEquals(110, post("/mlm_withdraw_money", token, "amount" to "110").get("flag").asInt)
        // The balance is then 0, so even the minimum is refused.
        assertEquals("Your balance is 0.0.", post("/mlm_withdraw_money", token, "amount" to "100").get("error").asString)
    }
}

/*
 * Checks fare splitting from end to end: a rider inviting others from the split-fare list, the
 * invited rider answering from the push, and the ride's status dialog. The server's split state
 * lives in promotion.splitInvites, promotion.pushes and promotion.debts, and each step checks it.
 * Some steps post straight to the /split_fare routes with an access token built the way
 * parseLoginData builds it, the SHA-256 of the auth key plus Config's secret. inviteAs() acts as
 * another rider by building that token from the server's record, and openRequest() reaches the
 * request screen by tapping the resulting notification.
 */
package product.clicklabs.jugnoo.promotion

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import product.clicklabs.jugnoo.Data
import org.robolectric.Robolectric
import product.clicklabs.jugnoo.splitfare.activity.SplitFareListActivity
import product.clicklabs.jugnoo.splitfare.activity.SplitFareRequestActivity
import product.clicklabs.jugnoo.splitfare.fragments.SplitFareFragment
import product.clicklabs.jugnoo.splitfare.fragments.SplitFareListFragment
import product.clicklabs.jugnoo.splitfare.fragments.SplitFareStatusListFragment
import product.customer.alfa.R
import standin.PromotionRoutes

class SplitFareTest : PromoTest() {

    /**
     * The list activity first puts the SplitFareFragment form in R.id.container; the wait is on
     * its view because the fragment is added after start.
     */
    private fun openSplitFare(): SplitFareListActivity {
        val activity = start(SplitFareListActivity::class.java).get()
        waitUntil("the split-fare form") {
            activity.supportFragmentManager.findFragmentById(R.id.container).let { it is SplitFareFragment && it.view != null }
        }
        return activity
    }

    /**
     * Numbers are typed without a country code; the server stores them with +1 in front, as the
     * first test checks.
     */
    private fun invite(activity: SplitFareListActivity, phone: String) {
        activity.findViewById<EditText>(R.id.etPhone).setText(phone)
        click(activity.findViewById(R.id.btSendRequest))
    }

    private fun rows(activity: SplitFareListActivity): RecyclerView = activity.findViewById(R.id.rvSplitFareRequested)

    /**
     * While an invitation is pending, its row shows a cancel icon, the server marks it PENDING and
     * a push goes to the invited number; cancelling turns both the row and the stored status to
     * REJECTED.
     */
    @Test
    fun riderInvitesANumberAndTakesTheInvitationBack() {
        signIn("+16505550201", "Asha")
        // Sets the ride that the screen's invitations belong to.
        Data.autoData.setcEngagementId("701")
        val activity = openSplitFare()

        invite(activity, "6505550202")
        // Safe-call because the list may not be inflated when the wait begins.
        waitUntil("the invited list") { activity.findViewById<RecyclerView>(R.id.rvSplitFareRequested)?.childCount == 1 }
        val row = rows(activity).getChildAt(0)
        assertEquals("+16505550202", text(row, R.id.tvRequestedContactNo))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.ivCancelInvite).visibility)
        assertEquals(PromotionRoutes.PENDING, promotion.splitInvites.single().status)
        assertTrue(promotion.pushes["+16505550202"]!!.single().contains("Asha wants to split the fare"))

        click(row.findViewById(R.id.ivCancelInvite))
        waitUntil("the cancelled invitation") { text(rows(activity).getChildAt(0), R.id.tvFareStatus) == "REJECTED" }
        assertEquals(PromotionRoutes.REJECTED, promotion.splitInvites.single().status)

        // More riders can be invited from the list.
        click(activity.findViewById(R.id.btAddMore))
        waitUntil("the form again") { activity.supportFragmentManager.findFragmentById(R.id.container) is SplitFareFragment }
    }

    /**
     * The server refuses inviting one's own number with a message. A five-digit number is stopped
     * by the app with a toast, before any request. Direct posts then show the limits: flag 110 for
     * each of three new numbers, an error for a repeated number and for a fourth, and flag 111
     * when an outside user fetches this ride's requests.
     */
    @Test
    fun invitationsTheServerRefusesShowItsReason() {
        val asha = signIn("+16505550203", "Asha")
        Data.autoData.setcEngagementId("702")
        val activity = openSplitFare()

        invite(activity, "6505550203")
        waitUntil("the refusal") { alertMessage() == "You cannot split the fare with yourself." }
        ShadowAlertDialog.reset()
        // The number fails the app's phone check, so a toast shows instead of a dialog.
        invite(activity, "65055")
        assertEquals(activity.getString(R.string.referrals_screen_alert_please_enter_valid_phone), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        val token = "access_token" to asha.accessToken
        for (phone in listOf("+16505550211", "+16505550212", "+16505550213")) {
            assertEquals(110, post("/split_fare/add_user", token, "engagement_id" to "702", "phone_no" to phone).get("flag").asInt)
        }
        // The same number a second time is refused even though the limit isn't reached yet.
        assertEquals("+16505550211 has already been asked to split this fare.",
            post("/split_fare/add_user", token, "engagement_id" to "702", "phone_no" to "+16505550211").get("error").asString)
        assertEquals("The fare of a ride can be split with at most 3 riders.",
            post("/split_fare/add_user", token, "engagement_id" to "702", "phone_no" to "+16505550214").get("error").asString)
        // A new user signs in by OTP; their token is built from the returned auth key, and this
        // ride was neither theirs nor sent to them.
        post("/v3/customer/generate_login_otp", "phone_no" to "+16505550215")
        val other = post("/v3/customer/verify_otp", "phone_no" to "+16505550215", "login_otp" to server.pendingOtps["+16505550215"]!!)
        val otherToken = product.clicklabs.jugnoo.utils.SHA256Convertor.getSHA256String(
            other.getAsJsonObject("user_data").get("auth_key").asString + product.clicklabs.jugnoo.config.Config.getAuthSecretKey())
        assertEquals(111, post("/split_fare/fetch_requests", "access_token" to otherToken, "engagement_id" to "702").get("flag").asInt)
    }

    /** Another rider, signed in on another device, invites the one signed in here. */
    private fun inviteAs(inviterPhone: String, engagementId: String, invitedPhone: String) {
        // The inviter's token comes from the server's stored auth key, built the same way the app
        // builds it at sign-in.
        val inviter = server.usersByPhone[inviterPhone]!!
        val token = product.clicklabs.jugnoo.utils.SHA256Convertor.getSHA256String(inviter.authKey + product.clicklabs.jugnoo.config.Config.getAuthSecretKey())
        post("/split_fare/add_user", "access_token" to token, "engagement_id" to engagementId, "phone_no" to invitedPhone)
    }

    /** An invitation's push: its notification opens the request screen. */
    private fun openRequest(inviterPhone: String, engagementId: String, invitedPhone: String): SplitFareRequestActivity {
        val notification = notificationAfter("the invitation") { inviteAs(inviterPhone, engagementId, invitedPhone) }
        // The cast fails if the notification opens any screen other than the request screen.
        val activity = tap(notification) as SplitFareRequestActivity
        waitUntil("the request") { activity.findViewById<RecyclerView>(R.id.rvSplitFareRecycleview)?.childCount == 1 }
        return activity
    }

    /**
     * Accepting closes the screen and marks the invitation ACCEPTED. A second invitation, for
     * another ride, is declined with btCancel; it is the last one in splitInvites and ends
     * REJECTED.
     */
    @Test
    fun invitedRiderAcceptsOrDeclinesFromThePush() {
        // The inviter only has to exist on the server; the invited number is the one opened on
        // this device.
        signUp("+16505550204", "Ravi")
        openHome("+16505550205")
        val activity = openRequest("+16505550204", "703", "+16505550205")
        val row = activity.findViewById<RecyclerView>(R.id.rvSplitFareRecycleview).getChildAt(0)
        assertEquals("Ravi wants to split the fare of a ride with you.", text(row, R.id.tvRequestMessage))

        click(row.findViewById(R.id.btAccept))
        waitUntil("the screen to close") { activity.isFinishing }
        assertEquals(PromotionRoutes.ACCEPTED, promotion.splitInvites.single().status)

        val second = openRequest("+16505550204", "704", "+16505550205")
        click(second.findViewById<RecyclerView>(R.id.rvSplitFareRecycleview).getChildAt(0).findViewById(R.id.btCancel))
        waitUntil("the screen to close") { second.isFinishing }
        assertEquals(PromotionRoutes.REJECTED, promotion.splitInvites.last().status)

        // Without a push the screen has nothing to show.
        assertTrue(start(SplitFareRequestActivity::class.java).get().isFinishing)
    }

    /**
     * A recreated request screen still shows the invitation from its intent, and a later
     * invitation for another ride joins the same list, giving two rows.
     */
    @Test
    fun requestScreenRecreatedTakesTheNextInvitation() {
        signUp("+16505550218", "Ravi")
        openHome("+16505550219")
        val notification = notificationAfter("the invitation") { inviteAs("+16505550218", "707", "+16505550219") }
        // Started with the notification's saved intent instead of a tap, so the controller can
        // recreate it.
        val controller = start(SplitFareRequestActivity::class.java, org.robolectric.Shadows.shadowOf(notification.contentIntent).savedIntent)
        controller.recreate()
        // Reads through the controller each time, since recreate() replaces the activity instance.
        val list = { controller.get().findViewById<RecyclerView>(R.id.rvSplitFareRecycleview) }
        waitUntil("the request again") { list()?.childCount == 1 }
        inviteAs("+16505550218", "708", "+16505550219")
        waitUntil("both requests") { list().childCount == 2 }
    }

    /**
     * A rider who owes 40 must pay before accepting. While payments fail, the invitation stays
     * PENDING; once paymentsGoThrough is set, the same accept pays the debt down to 0.0 and
     * accepts.
     */
    @Test
    fun riderInDebtSettlesBeforeAccepting() {
        signUp("+16505550206", "Ravi")
        openHome("+16505550207")
        val mei = server.usersByPhone["+16505550207"]!!
        // Debts are keyed by the invited rider's user id.
        promotion.debts[mei.userId] = 40.0
        val activity = openRequest("+16505550206", "705", "+16505550207")

        click(activity.findViewById<RecyclerView>(R.id.rvSplitFareRecycleview).getChildAt(0).findViewById(R.id.btAccept))
        waitUntil("the debt dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && alertMessage()!!.contains("40") }
        // The payment service answers unpaid: the debt stays and so does the request.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        waitUntil("the refusal") { alertMessage() == "Your payment could not be completed. Please try again." }
        assertEquals(PromotionRoutes.PENDING, promotion.splitInvites.single().status)

        // Payments are reported as paid from here on.
        promotion.paymentsGoThrough = true
        click(activity.findViewById<RecyclerView>(R.id.rvSplitFareRecycleview).getChildAt(0).findViewById(R.id.btAccept))
        waitUntil("the debt dialog") { alertMessage()!!.contains("40") }
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        waitUntil("the screen to close") { activity.isFinishing }
        assertEquals(PromotionRoutes.ACCEPTED, promotion.splitInvites.single().status)
        assertEquals(0.0, promotion.debts[mei.userId]!!, 0.0)
    }

    /**
     * Two invitations, the second marked ACCEPTED on the server; the status dialog lists them in
     * the order they were sent.
     */
    @Test
    fun rideScreenShowsTheStatusOfEachInvitation() {
        val asha = signIn("+16505550208", "Asha")
        Data.autoData.setcEngagementId("706")
        val token = "access_token" to asha.accessToken
        post("/split_fare/add_user", token, "engagement_id" to "706", "phone_no" to "+16505550216")
        post("/split_fare/add_user", token, "engagement_id" to "706", "phone_no" to "+16505550217")
        // Changed in the server's state directly, with no answer from the invited rider.
        promotion.splitInvites[1].status = PromotionRoutes.ACCEPTED

        // The ride screen shows it over the home screen (HomeActivity.openSplitStatus).
        val ride = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val dialog = SplitFareStatusListFragment()
        dialog.show(ride.supportFragmentManager, "status")
        waitUntil("the statuses") { dialog.view?.findViewById<RecyclerView>(R.id.rvSplitPersonsViews)?.childCount == 2 }
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rvSplitPersonsViews)
        // Index 0 is the first invitation, still pending; index 1 is the one marked accepted.
        assertEquals("PENDING", text(list.getChildAt(0), R.id.tvStatus))
        assertEquals("ACCEPTED", text(list.getChildAt(1), R.id.tvStatus))
        // Dismissing removes the dialog fragment, so the wait is on isAdded.
        click(dialog.requireView().findViewById<TextView>(R.id.tvDismiss))
        waitUntil("the dialog to close") { !dialog.isAdded }
    }
}

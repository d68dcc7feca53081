/*
 * Drives the sign-in flows end to end under Robolectric. Each test starts an activity, fills and
 * clicks its real views, then polls with waitUntil until the shared `server` object or app state
 * (Data, Prefs, AccessTokenGenerator) shows the asynchronous result. Control passes between
 * screens through `follow`, which is handed the activity that asked for a start and the class it
 * started, and returns that screen's controller. Phone sign-in always goes login fragment, then
 * OTP screen, then sign-up form or home, and askForOtp runs the shared first half.
 * `server.pendingOtps` and `server.usersByPhone` show what the app actually sent.
 */
package product.clicklabs.jugnoo

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.android.controller.ActivityController
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.splash.fragments.LoginFragment
import product.clicklabs.jugnoo.splash.fragments.SignupOnboardingFragment
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

class SignInTest : AppTest() {

    /**
     * Returns the fragment now in the splash's flContainer, or null. Tests poll it because the
     * splash swaps fragments after server answers.
     */
    private fun current(activity: AppCompatActivity) = activity.supportFragmentManager.findFragmentById(R.id.flContainer)

    /** From the launcher to the OTP screen for this number. */
    private fun askForOtp(phone: String): ActivityController<SplashNewActivity> {
        val controller = openApp()
        val splash = controller.get()
        // Waits for both the LoginFragment and its view, because the fragment can be attached
        // before its view exists, and requireView would throw then.
        waitUntil("the login screen") { current(splash) is LoginFragment && current(splash)!!.view != null }
        val login = current(splash)!!.requireView()
        login.findViewById<EditText>(R.id.editTextPhoneNumber).setText(phone)
        // The terms box must be ticked first. Otherwise the login button only shows a toast, as
        // loginScreenChecksTheNumberBeforeAskingForAnOtp checks.
        click(login.findViewById(R.id.cbTerms))
        click(login.findViewById(R.id.bLoginPhoneNumber))
        // The login button opens a confirmation dialog, and its OK button is what sends the OTP
        // request.
        click(latestDialog()!!.findViewById<Button>(R.id.btnOk))
        // The app adds the +1 code, so 6505550101 is keyed as +16505550101. The key appearing
        // proves the request reached the server.
        waitUntil("the OTP") { server.pendingOtps.containsKey("+1$phone") }
        // Returns the splash controller rather than the activity, so callers can pause and resume
        // it later.
        return controller
    }

    @Test
    fun newUserSignsInWithTheOtpAndLandsOnHome() {
        val splashController = askForOtp("6505550101")
        val splash = splashController.get()
        // Builds the OTP screen that the splash asked to start.
        val otp = follow(splash, OTPConfirmScreen::class.java)
        // The screen shows the number with its +1 code, exactly as the server keyed it.
        assertEquals("+16505550101", text(otp.get().window.decorView, R.id.tvOtpPhoneNumber))

        // Types the real code the server issued for this number, so the check passes.
        otp.get().findViewById<EditText>(R.id.etOtp).setText(server.pendingOtps["+16505550101"])
        click(otp.get().findViewById(R.id.bConfirm))
        // otpVerified is read through the OTPConfirmScreen class, so the test can poll it without
        // holding the screen.
        waitUntil("the OTP check") { OTPConfirmScreen.otpVerified }
        // Focus is given by hand, and the finish is only asserted after it.
        otp.windowFocusChanged(true)
        assertTrue(otp.get().isFinishing)

        // A new user fills in the sign-up form before home.
        splashController.pause().resume()
        waitUntil("the sign-up form") { current(splash) is SignupOnboardingFragment && current(splash)!!.view != null }
        val form = current(splash)!!.requireView()
        form.findViewById<EditText>(R.id.etOnboardingName).setText("Asha")
        form.findViewById<EditText>(R.id.etOnboardingLastName).setText("Rao")
        form.findViewById<EditText>(R.id.etOnboardingEmail).setText("asha@example.com")
        // The form's submit button has the id bPromoSubmit. It sends the name and email typed
        // above.
        click(form.findViewById(R.id.bPromoSubmit))
        // A pending started activity on the splash's shadow means it has handed over to home.
        waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }

        follow(splash, HomeActivity::class.java)
        // First and last name are joined with one space, and the app's Data and the server's
        // record must both hold the result.
        assertEquals("Asha Rao", Data.userData.userName)
        assertEquals("Asha Rao", server.usersByPhone["+16505550101"]!!.userName)
        // onboarding false shows that the server counts the sign-up as finished.
        assertFalse(server.usersByPhone["+16505550101"]!!.onboarding)
    }

    @Test
    fun wrongOrEmptyOtpIsRefusedWithTheAppsMessage() {
        val otp = follow(askForOtp("6505550102").get(), OTPConfirmScreen::class.java).get()
        val field = otp.findViewById<EditText>(R.id.etOtp)

        // An empty field is refused on the screen itself, with an error on the field.
        click(otp.findViewById(R.id.bConfirm))
        assertEquals(otp.getString(R.string.otp_screen_alert_otp_cant_be_empty), field.error)

        val right = server.pendingOtps["+16505550102"]!!
        // Picks a code sure to differ from the real one. It is 1234, unless the real code is 1234,
        // and then it is 4321.
        field.setText(if (right == "1234") "4321" else "1234")
        click(otp.findViewById(R.id.bConfirm))
        // The server's refusal text is what the alert shows.
        waitUntil("the refusal") { alertMessage() == "The OTP you entered is incorrect." }
        // A failed check creates no user record.
        assertTrue(server.usersByPhone.isEmpty())
    }

    @Test
    fun otpCanBeSentAgainByTextOrCallAndTheNumberChanged() {
        val otp = follow(askForOtp("6505550103").get(), OTPConfirmScreen::class.java).get()
        val first = server.pendingOtps["+16505550103"]
        // The resend link starts disabled and is enabled only after a wait. A click before then
        // would do nothing.
        waitUntil("the resend wait") { otp.findViewById<View>(R.id.tvResendOtp).isEnabled }

        // Clearing the map makes the next containsKey prove that a fresh OTP was sent, not the
        // first one.
        server.pendingOtps.clear()
        click(otp.findViewById(R.id.tvResendOtp))
        waitUntil("a new OTP") { server.pendingOtps.containsKey("+16505550103") }
        // After a text resend, the call link is also waited for until it is enabled.
        waitUntil("the resend wait") { otp.findViewById<View>(R.id.tvRequestOtpViaCall).isEnabled }

        server.pendingOtps.clear()
        click(otp.findViewById(R.id.tvRequestOtpViaCall))
        waitUntil("the call") { server.pendingOtps.containsKey("+16505550103") }
        // first was read before the clears. It being non-null shows that the first request had
        // sent an OTP.
        assertNotEquals(null, first)

        // Change number finishes the OTP screen, which returns the user to the login screen.
        click(otp.findViewById(R.id.tvChangeNumber))
        assertTrue(otp.isFinishing)
    }

    @Test
    fun savedSessionSignsInAgainStraightToHome() {
        // signUp returns the auth key. Saving it means the next start finds a kept session.
        val authKey = signUp("+16505550104", "Ravi")
        AccessTokenGenerator.saveAuthKey(app, authKey)

        val splash = openApp().get()
        // No login fragment appears: the splash goes straight to starting home.
        waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        follow(splash, HomeActivity::class.java)
        assertEquals("Ravi", Data.userData.userName)
    }

    @Test
    fun refusedSessionSignsOutToTheLoginScreen() {
        // Uses a key the server never issued, so the session check is refused.
        AccessTokenGenerator.saveAuthKey(app, "a-key-the-server-never-gave")

        openApp()
        // The sign-out is seen when the saved access token becomes empty.
        waitUntil("the sign-out") { AccessTokenGenerator.getAccessTokenPair(app).first == "" }
        assertEquals("Your session has expired. Please log in again.", alertMessage())
    }

    @Test
    fun loginScreenChecksTheNumberBeforeAskingForAnOtp() {
        val splash = openApp().get()
        waitUntil("the login screen") { current(splash) is LoginFragment && current(splash)!!.view != null }
        val login = current(splash)!!.requireView()
        val phone = login.findViewById<EditText>(R.id.editTextPhoneNumber)

        // Three attempts in order: an empty number, a too-short one ("12"), and a valid one with
        // the terms box unticked. Each one stops on the screen.
        phone.setText("")
        click(login.findViewById(R.id.bLoginPhoneNumber))
        assertEquals(splash.getString(R.string.login_screen_alert_login_phone_empty_error), phone.error)

        phone.setText("12")
        click(login.findViewById(R.id.bLoginPhoneNumber))
        assertEquals(splash.getString(R.string.login_screen_alert_invalid_phone_error), phone.error)

        phone.setText("6505550105")
        click(login.findViewById(R.id.bLoginPhoneNumber))
        // With a valid number and the terms unticked, only a toast is shown.
        assertEquals(splash.getString(R.string.login_screen_alert_accept_term_condition_for_proceeding), ShadowToast.getTextOfLatestToast())
        // None of the three attempts reached the server.
        assertTrue(server.pendingOtps.isEmpty())
    }

    @Test
    fun aFirstStartAsksForTheOperatorsCodeWhichTheServerChecks() {
        // Started bare with start() instead of openApp, the splash finishes at once and hands over
        // to EnterOperatorActivity.
        val first = start(SplashNewActivity::class.java).get()
        assertTrue(first.isFinishing)
        val operator = follow(first, EnterOperatorActivity::class.java).get()
        operator.findViewById<EditText>(R.id.etOperatorCode).setText("WRONG")
        click(operator.findViewById(R.id.bSubmit))
        waitUntil("the refusal") { alertMessage() == "This operator code is not valid." }
        // A refused code leaves the operator screen open, so the user can retry.
        assertFalse(operator.isFinishing)

        operator.findViewById<EditText>(R.id.etOperatorCode).setText("OPS-1001")
        click(operator.findViewById(R.id.bSubmit))
        waitUntil("the token") { operator.isFinishing }
        // The server's answer to OPS-1001 is saved under operator_token in Prefs.
        assertEquals("operator-north", Prefs.with(app).getString("operator_token", ""))
        // With the token saved, the next splash stays open instead of finishing.
        assertFalse(follow(operator, SplashNewActivity::class.java).get().isFinishing)
    }

    @Test
    fun deepLinkGoesToSplashWhenSignedOutAndHomeWhenSignedIn() {
        // The link ends in a restaurant id, 42, which must survive the detour through sign-in.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("alfa://open/order/menus/r/42"))
        val signedOut = start(DeeplinkingActivity::class.java, link).get()
        // A signed-out user is sent to the splash.
        assertEquals(SplashNewActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)
        // The id is kept in Prefs while the user signs in.
        assertEquals("42", Prefs.with(app).getString("sp_restaurant_id_to_deep_link", ""))

        signUp("+16505550106", "Mei").let { AccessTokenGenerator.saveAuthKey(app, it) }
        // Both the saved key and Data.userData are set, so the app sees a signed-in user.
        Data.userData = UserData(AccessTokenGenerator.getAccessTokenPair(app).first, 1, "Mei", "", "")
        val signedIn = start(DeeplinkingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("alfa://open/rides"))).get()
        assertEquals(HomeActivity::class.java.name, shadowOf(signedIn).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTappedPushReachesTheRunningHomeElseTheSplashWithItsPayload() {
        AccessTokenGenerator.saveAuthKey(app, signUp("+16505550109", "Asha"))
        val splash = openApp().get()
        waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        val home = follow(splash, HomeActivity::class.java)
        // Asha books a seat on the carpool ride of Dev, who gave no name; Dev's answer comes as a push, naming him by number.
        fun token(authKey: String) = product.clicklabs.jugnoo.utils.SHA256Convertor.getSHA256String(authKey + product.clicklabs.jugnoo.config.Config.getAuthSecretKey())
        // Dev's access token is the SHA-256 of his auth key followed by the app's secret key, the
        // same derivation CarpoolTest.user uses.
        val dev = "access_token" to token(signUp("+16505550110", ""))
        // Dev offers a ride, and its session id is read from the answer.
        val session = post("/carpool/driver/schedule_ride", dev, "start" to server.carpool.placeJson("pl-sector17"),
            "end" to server.carpool.placeJson("pl-railway"), "seats_allowed" to "3", "fare" to "100").get("session_id").asString
        val engagement = post("/carpool/customer/book_ride", "access_token" to Data.userData.accessToken, "session_id" to session,
            "pickup" to server.carpool.placeJson("pl-sector17"), "drop" to server.carpool.placeJson("pl-railway"), "seats_booked" to "1")
            .get("engagement_id").asString
        // notificationAfter runs Dev's accept and returns the notification the app then posts.
        val push = notificationAfter("Dev's answer") { post("/carpool/driver/accept_request", dev, "engagement_id" to engagement) }
        assertEquals("Your seat has been confirmed by +16505550110.", push.extras.getString(android.app.Notification.EXTRA_TEXT))

        // While home is alive, tapping the push starts HomeActivity with the engagement id.
        val toHome = shadowOf(tap(push)).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, toHome.component!!.className)
        assertEquals(engagement, toHome.getStringExtra("engagement_id"))

        // Destroying home makes the same push fall back to the splash, which gets the session id
        // instead.
        home.pause().stop().destroy()
        val toSplash = shadowOf(tap(push)).nextStartedActivity
        assertEquals(SplashNewActivity::class.java.name, toSplash.component!!.className)
        assertEquals(session, toSplash.getStringExtra("session_id"))
    }

    @Test
    fun aRenewedPushTokenIsKeptAndTheNextSignInGivesItToTheServer() {
        // openHome signs this number in and lands on home, after which the server holds the same
        // device token as Prefs.
        openHome("+16505550111")
        val user = server.usersByPhone["+16505550111"]!!
        val old = server.push.tokens[user.userId]!!
        assertEquals(old, Prefs.with(app).getString("sp_device_token", ""))
        // Asks for the old token to be renewed. The app saves the new token in Prefs.
        post("/push/renew_token", "device_token" to old)
        // Passing old as the default keeps a missing key from ending the wait.
        waitUntil("the new token") { Prefs.with(app).getString("sp_device_token", old) != old }
        val renewed = Prefs.with(app).getString("sp_device_token", "")

        val splash = openApp().get()
        waitUntil("the sign-in") { shadowOf(splash).peekNextStartedActivity() != null }
        // The next sign-in sends the renewed token, replacing the server's entry for this user.
        assertEquals(renewed, server.push.tokens[user.userId])
    }

    @Test
    fun referralLinkOffersTheSendersGiftAndKeepsItsCode() {
        signUp("+16505550107", "Lena")
        val sender = server.usersByPhone["+16505550107"]!!
        // The referral link carries the sender's code and user id as query parameters.
        val link = Intent(app, SplashNewActivity::class.java)
            .setData(Uri.parse("alfa://refer?referral_code=${sender.referralCode}&user_id=${sender.userId}"))
        // The operator's code was given on an earlier start.
        Prefs.with(app).saveString("operator_token", "operator-north")
        // Started with the link, the splash adds a fragment tagged ClaimGiftFragment.
        val splash = start(SplashNewActivity::class.java, link).get()
        // Waits for the claim button itself to be visible, because the fragment can exist before
        // then.
        waitUntil("the gift") {
            splash.supportFragmentManager.findFragmentByTag("ClaimGiftFragment")?.view?.findViewById<View>(R.id.btnClaimGift)?.visibility == View.VISIBLE
        }
        val gift = splash.supportFragmentManager.findFragmentByTag("ClaimGiftFragment")!!.requireView()
        // The gift names the user that the referral code belongs to.
        assertEquals("Lena sent you a free ride", text(gift, R.id.tvGiftFrom))
        click(gift.findViewById(R.id.btnClaimGift))
        // Claiming keeps the sender's code in Data.deepLinkReferralCode.
        assertEquals(sender.referralCode, Data.deepLinkReferralCode)
    }

    @Test
    fun facebookAccountThenPhoneOtpSignsIn() {
        val splash = openApp().get()
        waitUntil("the login screen") { current(splash) is LoginFragment && current(splash)!!.view != null }
        // Terms are ticked first, as in the phone sign-in.
        click(current(splash)!!.requireView().findViewById(R.id.cbTerms))
        click(current(splash)!!.requireView().findViewById(R.id.tvFacebook))
        // The Facebook path shows an alert with name and email fields.
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        // fields[0] is the name and fields[1] the email, by their order in the dialog's view tree.
        val fields = views(chooser.window!!.decorView).filterIsInstance<EditText>()
        fields[0].setText("Kofi")
        fields[1].setText("kofi@example.com")
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The account is taken once the splash switches its registration mode to FACEBOOK.
        waitUntil("the account") { SplashNewActivity.registrationMode == SplashNewActivity.RegisterationType.FACEBOOK }

        val login = current(splash)!!.requireView()
        // The phone field stays visible, so a number is still needed after the account.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.editTextPhoneNumber).visibility)
        login.findViewById<EditText>(R.id.editTextPhoneNumber).setText("6505550108")
        click(login.findViewById(R.id.bLoginPhoneNumber))
        click(latestDialog()!!.findViewById<Button>(R.id.btnOk))
        waitUntil("the OTP") { server.pendingOtps.containsKey("+16505550108") }

        val otp = follow(splash, OTPConfirmScreen::class.java).get()
        otp.findViewById<EditText>(R.id.etOtp).setText(server.pendingOtps["+16505550108"])
        click(otp.findViewById(R.id.bConfirm))
        // The new user is created with the name and email from the Facebook dialog, without the
        // sign-up form.
        waitUntil("the new user") { server.usersByPhone.containsKey("+16505550108") }
        assertEquals("Kofi", server.usersByPhone["+16505550108"]!!.userName)
        assertEquals("kofi@example.com", server.usersByPhone["+16505550108"]!!.userEmail)
    }
}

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

    private fun current(activity: AppCompatActivity) = activity.supportFragmentManager.findFragmentById(R.id.flContainer)

    /** From the launcher to the OTP screen for this number. */
    private fun askForOtp(phone: String): ActivityController<SplashNewActivity> {
        val controller = start(SplashNewActivity::class.java)
        val splash = controller.get()
        waitUntil("the login screen") { current(splash) is LoginFragment && current(splash)!!.view != null }
        val login = current(splash)!!.requireView()
        login.findViewById<EditText>(R.id.editTextPhoneNumber).setText(phone)
        click(login.findViewById(R.id.cbTerms))
        click(login.findViewById(R.id.bLoginPhoneNumber))
        click(latestDialog()!!.findViewById<Button>(R.id.btnOk))
        waitUntil("the OTP") { server.pendingOtps.containsKey("+1$phone") }
        return controller
    }

    @Test
    fun newUserSignsInWithTheOtpAndLandsOnHome() {
        val splashController = askForOtp("6505550101")
        val splash = splashController.get()
        val otp = follow(splash, OTPConfirmScreen::class.java)
        assertEquals("+16505550101", text(otp.get().window.decorView, R.id.tvOtpPhoneNumber))

        otp.get().findViewById<EditText>(R.id.etOtp).setText(server.pendingOtps["+16505550101"])
        click(otp.get().findViewById(R.id.bConfirm))
        waitUntil("the OTP check") { OTPConfirmScreen.otpVerified }
        otp.windowFocusChanged(true)
        assertTrue(otp.get().isFinishing)

        // A new user fills in the sign-up form before home.
        splashController.pause().resume()
        waitUntil("the sign-up form") { current(splash) is SignupOnboardingFragment && current(splash)!!.view != null }
        val form = current(splash)!!.requireView()
        form.findViewById<EditText>(R.id.etOnboardingName).setText("Asha")
        form.findViewById<EditText>(R.id.etOnboardingLastName).setText("Rao")
        form.findViewById<EditText>(R.id.etOnboardingEmail).setText("asha@example.com")
        click(form.findViewById(R.id.bPromoSubmit))
        waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }

        follow(splash, HomeActivity::class.java)
        assertEquals("Asha Rao", Data.userData.userName)
        assertEquals("Asha Rao", server.usersByPhone["+16505550101"]!!.userName)
        assertFalse(server.usersByPhone["+16505550101"]!!.onboarding)
    }

    @Test
    fun wrongOrEmptyOtpIsRefusedWithTheAppsMessage() {
        val otp = follow(askForOtp("6505550102").get(), OTPConfirmScreen::class.java).get()
        val field = otp.findViewById<EditText>(R.id.etOtp)

        click(otp.findViewById(R.id.bConfirm))
        assertEquals(otp.getString(R.string.otp_screen_alert_otp_cant_be_empty), field.error)

        val right = server.pendingOtps["+16505550102"]!!
        field.setText(if (right == "1234") "4321" else "1234")
        click(otp.findViewById(R.id.bConfirm))
        waitUntil("the refusal") { alertMessage() == "The OTP you entered is incorrect." }
        assertTrue(server.usersByPhone.isEmpty())
    }

    @Test
    fun otpCanBeSentAgainByTextOrCallAndTheNumberChanged() {
        val otp = follow(askForOtp("6505550103").get(), OTPConfirmScreen::class.java).get()
        val first = server.pendingOtps["+16505550103"]
        waitUntil("the resend wait") { otp.findViewById<View>(R.id.tvResendOtp).isEnabled }

        server.pendingOtps.clear()
        click(otp.findViewById(R.id.tvResendOtp))
        waitUntil("a new OTP") { server.pendingOtps.containsKey("+16505550103") }
        waitUntil("the resend wait") { otp.findViewById<View>(R.id.tvRequestOtpViaCall).isEnabled }

        server.pendingOtps.clear()
        click(otp.findViewById(R.id.tvRequestOtpViaCall))
        waitUntil("the call") { server.pendingOtps.containsKey("+16505550103") }
        assertNotEquals(null, first)

        click(otp.findViewById(R.id.tvChangeNumber))
        assertTrue(otp.isFinishing)
    }

    @Test
    fun savedSessionSignsInAgainStraightToHome() {
        val authKey = signUp("+16505550104", "Ravi")
        AccessTokenGenerator.saveAuthKey(app, authKey)

        val splash = start(SplashNewActivity::class.java).get()
        waitUntil("home") { shadowOf(splash).peekNextStartedActivity() != null }
        follow(splash, HomeActivity::class.java)
        assertEquals("Ravi", Data.userData.userName)
    }

    @Test
    fun refusedSessionSignsOutToTheLoginScreen() {
        AccessTokenGenerator.saveAuthKey(app, "a-key-the-server-never-gave")

        start(SplashNewActivity::class.java)
        waitUntil("the sign-out") { AccessTokenGenerator.getAccessTokenPair(app).first == "" }
        assertEquals("Your session has expired. Please log in again.", alertMessage())
    }

    @Test
    fun loginScreenChecksTheNumberBeforeAskingForAnOtp() {
        val splash = start(SplashNewActivity::class.java).get()
        waitUntil("the login screen") { current(splash) is LoginFragment && current(splash)!!.view != null }
        val login = current(splash)!!.requireView()
        val phone = login.findViewById<EditText>(R.id.editTextPhoneNumber)

        phone.setText("")
        click(login.findViewById(R.id.bLoginPhoneNumber))
        assertEquals(splash.getString(R.string.login_screen_alert_login_phone_empty_error), phone.error)

        phone.setText("12")
        click(login.findViewById(R.id.bLoginPhoneNumber))
        assertEquals(splash.getString(R.string.login_screen_alert_invalid_phone_error), phone.error)

        phone.setText("6505550105")
        click(login.findViewById(R.id.bLoginPhoneNumber))
        assertEquals(splash.getString(R.string.login_screen_alert_accept_term_condition_for_proceeding), ShadowToast.getTextOfLatestToast())
        assertTrue(server.pendingOtps.isEmpty())
    }

    @Test
    fun operatorCodeIsCheckedByTheServerOrSkipped() {
        val operator = start(EnterOperatorActivity::class.java).get()
        operator.findViewById<EditText>(R.id.etOperatorCode).setText("WRONG")
        click(operator.findViewById(R.id.bSubmit))
        waitUntil("the refusal") { alertMessage() == "This operator code is not valid." }
        assertFalse(operator.isFinishing)

        operator.findViewById<EditText>(R.id.etOperatorCode).setText("OPS-1001")
        click(operator.findViewById(R.id.bSubmit))
        waitUntil("the token") { operator.isFinishing }
        assertEquals("operator-north", Prefs.with(app).getString("operator_token", ""))
        assertEquals(SplashNewActivity::class.java.name, shadowOf(operator).nextStartedActivity.component!!.className)

        val skipped = start(EnterOperatorActivity::class.java).get()
        click(skipped.findViewById(R.id.tvSkip))
        assertEquals(skipped.getString(R.string.operator_token), Prefs.with(app).getString("operator_token", ""))
    }

    @Test
    fun deepLinkGoesToSplashWhenSignedOutAndHomeWhenSignedIn() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("alfa://open/order/menus/r/42"))
        val signedOut = start(DeeplinkingActivity::class.java, link).get()
        assertEquals(SplashNewActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)
        assertEquals("42", Prefs.with(app).getString("sp_restaurant_id_to_deep_link", ""))

        signUp("+16505550106", "Mei").let { AccessTokenGenerator.saveAuthKey(app, it) }
        Data.userData = UserData(AccessTokenGenerator.getAccessTokenPair(app).first, 1, "Mei", "", "")
        val signedIn = start(DeeplinkingActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("alfa://open/rides"))).get()
        assertEquals(HomeActivity::class.java.name, shadowOf(signedIn).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushIsHandedToHomeWhenItRunsElseToSplash() {
        val push = Intent(app, PushHandoverActivity::class.java).putExtra("message", "ride assigned")
        val cold = start(PushHandoverActivity::class.java, push).get()
        val toSplash = shadowOf(cold).nextStartedActivity
        assertEquals(SplashNewActivity::class.java.name, toSplash.component!!.className)
        assertEquals("ride assigned", toSplash.getStringExtra("message"))

        HomeActivity.interruptHandler = android.os.Handler(android.os.Looper.getMainLooper())
        val warm = start(PushHandoverActivity::class.java, push).get()
        assertEquals(HomeActivity::class.java.name, shadowOf(warm).nextStartedActivity.component!!.className)
        HomeActivity.interruptHandler = null
    }

    @Test
    fun referralLinkOffersTheSendersGiftAndKeepsItsCode() {
        signUp("+16505550107", "Lena")
        val sender = server.usersByPhone["+16505550107"]!!
        val link = Intent(app, SplashNewActivity::class.java)
            .setData(Uri.parse("alfa://refer?referral_code=${sender.referralCode}&user_id=${sender.userId}"))
        val splash = start(SplashNewActivity::class.java, link).get()
        waitUntil("the gift") {
            splash.supportFragmentManager.findFragmentByTag("ClaimGiftFragment")?.view?.findViewById<View>(R.id.btnClaimGift)?.visibility == View.VISIBLE
        }
        val gift = splash.supportFragmentManager.findFragmentByTag("ClaimGiftFragment")!!.requireView()
        assertEquals("Lena sent you a free ride", text(gift, R.id.tvGiftFrom))
        click(gift.findViewById(R.id.btnClaimGift))
        assertEquals(sender.referralCode, Data.deepLinkReferralCode)
    }

    @Test
    fun facebookAccountThenPhoneOtpSignsIn() {
        val splash = start(SplashNewActivity::class.java).get()
        waitUntil("the login screen") { current(splash) is LoginFragment && current(splash)!!.view != null }
        click(current(splash)!!.requireView().findViewById(R.id.cbTerms))
        click(current(splash)!!.requireView().findViewById(R.id.tvFacebook))
        val chooser = ShadowAlertDialog.getLatestAlertDialog()
        val fields = views(chooser.window!!.decorView).filterIsInstance<EditText>()
        fields[0].setText("Kofi")
        fields[1].setText("kofi@example.com")
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the account") { SplashNewActivity.registrationMode == SplashNewActivity.RegisterationType.FACEBOOK }

        val login = current(splash)!!.requireView()
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.editTextPhoneNumber).visibility)
        login.findViewById<EditText>(R.id.editTextPhoneNumber).setText("6505550108")
        click(login.findViewById(R.id.bLoginPhoneNumber))
        click(latestDialog()!!.findViewById<Button>(R.id.btnOk))
        waitUntil("the OTP") { server.pendingOtps.containsKey("+16505550108") }

        val otp = follow(splash, OTPConfirmScreen::class.java).get()
        otp.findViewById<EditText>(R.id.etOtp).setText(server.pendingOtps["+16505550108"])
        click(otp.findViewById(R.id.bConfirm))
        waitUntil("the new user") { server.usersByPhone.containsKey("+16505550108") }
        assertEquals("Kofi", server.usersByPhone["+16505550108"]!!.userName)
        assertEquals("kofi@example.com", server.usersByPhone["+16505550108"]!!.userEmail)
    }
}

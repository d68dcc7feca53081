/*
 * Runs the whole sign-in flow in one activity, whose content fragment changes with state:
 * SPLASH_INIT is the splash, SPLASH_LS and SPLASH_LOGIN_PHONE_NO the login screen, and
 * SPLASH_ONBOARDING the sign-up form. The fragments drive the flow through their
 * InteractionListener callbacks. The flow's data lives in fields and public companion fields,
 * including OTPConfirmScreen's register data: the registration mode, the social account and a new
 * user's login response. A phone login requests an OTP and opens the OTP screen; when a pending
 * response is found on resume, the sign-up form follows. Every finished path ends in
 * onLoginCompleted, which hands over to the app switcher.
 */
package product.clicklabs.jugnoo

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.EmailRegisterData
import product.clicklabs.jugnoo.datastructure.FacebookRegisterData
import product.clicklabs.jugnoo.datastructure.GoogleRegisterData
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.LoginResponse
import product.clicklabs.jugnoo.splash.fragments.ClaimGiftFragment
import product.clicklabs.jugnoo.splash.fragments.LoginFragment
import product.clicklabs.jugnoo.splash.fragments.SignupOnboardingFragment
import product.clicklabs.jugnoo.splash.fragments.SplashFragment
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import standin.SocialSignIn

/**
 * The launcher: the splash screen signs a saved session in again, or leads on to the login
 * screen; a phone number gets an OTP and the OTP screen; a new user then fills in the sign-up
 * form. A link with a referral first offers its gift.
 */
class SplashNewActivity : BaseAppCompatActivity(), SplashFragment.InteractionListener,
    LoginFragment.InteractionListener, SignupOnboardingFragment.InteractionListener,
    ClaimGiftFragment.InteractionListener {

    /**
     * The steps of the flow; the fragments read the current one through getState and
     * getSplashState.
     */
    enum class State {
        SPLASH_INIT,
        SPLASH_LS,
        SPLASH_LOGIN_PHONE_NO,
        SPLASH_ONBOARDING
    }

    /**
     * kOrdinal is what SignupOnboardingFragment gets, and what comes back to getFullName and
     * getEmail to pick whose data they read; EMAIL covers a plain phone login.
     */
    enum class RegisterationType(val kOrdinal: Int) {
        EMAIL(0),
        FACEBOOK(1),
        GOOGLE(2)
    }

    private var state = State.SPLASH_INIT
    /**
     * Only stored and returned; SplashFragment sets it through setLoginDataFetched and reads it
     * through isUserLoggedIn.
     */
    private var loginDataFetched = false
    /**
     * The number last sent for an OTP, or the one passed to showPhoneEntry; the login screen reads
     * it back through getLastPhoneNumber.
     */
    private var lastPhoneNumber = ""
    /** The access token of a new user's session, for the sign-up form's call. */
    private var onboardingAccessToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The operator's code comes first; its screen opens the splash again with a token saved.
        if (Prefs.with(this).getString("operator_token", "").isEmpty()) {
            // A link that opened the app waits for the splash the operator's screen opens.
            pendingLink = intent.data
            startActivity(Intent(this, EnterOperatorActivity::class.java))
            // Finishing and returning here means the layout and splash are only set up once the
            // operator's screen starts this activity again.
            finish()
            return
        }
        setContentView(R.layout.activity_splash_new)
        // Only on a fresh start; after recreation the restored fragment stays, and the gift dialog
        // is not offered a second time.
        if (savedInstanceState == null) {
            show(SplashFragment.newInstance())
            handleLink(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLink(intent)
    }

    /**
     * A link or push that opened the app is kept as a referring link; one that carries a referral
     * code and its sender's user id offers that sender's gift.
     */
    private fun handleLink(intent: Intent) {
        // The intent's own link comes before one saved while the operator's code was asked for;
        // with neither, there is nothing to do.
        val data = intent.data ?: pendingLink ?: return
        // Cleared so a saved link is used at most once.
        pendingLink = null
        MyApplication.getInstance().getBranchHelper().addReferringLink(data)
        // The gift needs both query parameters; a link missing either is still kept as the
        // referring link above.
        val referralCode = data.getQueryParameter("referral_code") ?: return
        val userId = data.getQueryParameter("user_id") ?: return
        ClaimGiftFragment.newInstance(referralCode, userId)
            .show(supportFragmentManager, ClaimGiftFragment::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        // A new user's OTP answer comes back through these; the sign-up form takes over.
        val pending = pendingLoginResponseStr
        // Cleared before use, so a second resume does not show the form again;
        // pendingLoginResponse must be set whenever the string is, or the !! throws. The access
        // token is OTPConfirmScreen's authSecretHash.
        if (pending != null) {
            pendingLoginResponseStr = null
            showOnboarding(pending, pendingLoginResponse!!, OTPConfirmScreen.authSecretHash)
        }
    }

    private fun show(fragment: Fragment) {
        // commitAllowingStateLoss lets a swap asked for from a network callback go through after
        // state was saved, at the cost of losing it if the activity is recreated.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContainer, fragment, fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    private fun showOnboarding(response: String, loginResponse: LoginResponse, accessToken: String) {
        // Stored where getFullName, getEmail and getAccessToken read them, before the form for the
        // current registration mode is shown.
        loginResponseStr = response
        loginResponseData = loginResponse
        onboardingAccessToken = accessToken
        state = State.SPLASH_ONBOARDING
        val type = registrationMode.kOrdinal
        show(SignupOnboardingFragment.newInstance(type))
    }

    // SplashFragment

    override fun onLoginResponse(response: String?, loginResponse: LoginResponse?, accessToken: String) {
        // A call without both parts of the response is ignored, and the state stays as it was.
        if (response != null && loginResponse != null) showOnboarding(response, loginResponse, accessToken)
    }

    override fun getState(): State = state

    override fun isUserLoggedIn(): Boolean = loginDataFetched

    /**
     * No saved session: the login screen, set up with the sign-in options the server gives for
     * this region (kept in Prefs, where the login and sign-up screens read them).
     */
    override fun navigateToHome() {
        val params = hashMapOf("latitude" to Data.latitude.toString(), "longitude" to Data.longitude.toString())
        HomeUtil().putDefaultParams(params)
        RestClient.getApiService().getAllowedAuthChannels(params, object : Callback<Response> {
            override fun success(result: Response, response: Response) {
                try {
                    // The raw body is read as UTF-8 text and only its auth_config object is used;
                    // without one, nothing is saved.
                    val config = JSONObject(String((result.body as TypedByteArray).bytes, Charsets.UTF_8))
                        .optJSONObject("auth_config")
                    // Each key is saved under its own name: whole numbers as Int, every other
                    // value as its string form, so a boolean true is saved as the text "true".
                    config?.keys()?.forEach { key ->
                        when (val value = config.get(key)) {
                            is Int -> Prefs.with(this@SplashNewActivity).save(key, value)
                            else -> Prefs.with(this@SplashNewActivity).save(key, value.toString())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The login screen follows whether or not the options were saved; a parse error or
                // a failed call leaves whatever Prefs held before.
                showLogin()
            }

            override fun failure(error: RetrofitError) {
                showLogin()
            }
        })
    }

    private fun showLogin() {
        state = State.SPLASH_LS
        // Reset to EMAIL here; the social sign-in callbacks set their own mode before the phone
        // number is asked for.
        registrationMode = RegisterationType.EMAIL
        show(LoginFragment.newInstance())
    }

    override fun setLoginDataFetched(loginDataFetched: Boolean) {
        this.loginDataFetched = loginDataFetched
    }

    override fun onLoginCompleted() {
        MyApplication.getInstance().getAppSwitcher().switchApp(this,
            Prefs.with(this).getString("last_opened_client_id", Config.getAutosClientId()),
            intent.data, LatLng(Data.latitude, Data.longitude), switchAppExtras)
    }

    // LoginFragment

    override fun getLastPhoneNumber(): String = lastPhoneNumber

    override fun showPhoneEntry(previousLoginPhone: String) {
        lastPhoneNumber = previousLoginPhone
        // Only a LoginFragment in the container is told of the new state; with another fragment
        // showing, just the fields change.
        state = State.SPLASH_LOGIN_PHONE_NO
        (supportFragmentManager.findFragmentById(R.id.flContainer) as? LoginFragment)?.updateForState(state)
    }

    override fun startPhoneLogin(activity: Activity, phoneNumber: String?, countryCode: String?) {
        // Without a number, nothing is sent and no dialog is shown.
        val phone = phoneNumber ?: return
        // The number joins the record of the account being registered. For the social modes, that
        // is the data onFacebookLogin or onGoogleLogin saved, which must exist or the !! throws.
        // Otherwise a new email-mode record is made, carrying the deep-link referral code.
        when (registrationMode) {
            RegisterationType.FACEBOOK -> OTPConfirmScreen.facebookRegisterData!!.phoneNo = phone
            RegisterationType.GOOGLE -> OTPConfirmScreen.googleRegisterData!!.phoneNo = phone
            RegisterationType.EMAIL ->
                OTPConfirmScreen.emailRegisterData = EmailRegisterData("", phone, "", Data.deepLinkReferralCode, false)
        }
        // Reset so the OTP screen starts unverified for this number.
        OTPConfirmScreen.otpVerified = false
        DialogPopup.showLoadingDialog(activity, getString(R.string.progress_wheel_loading))
        val params = hashMapOf(
            "phone_no" to phone,
            "country_code" to (countryCode ?: ""),
            "device_token" to MyApplication.getInstance().getDeviceToken(),
            "device_name" to MyApplication.getInstance().deviceName(),
            "os_version" to MyApplication.getInstance().osVersion(),
            "country" to MyApplication.getInstance().country(),
            "client_id" to Config.getAutosClientId(),
            "login_type" to "0"
        )
        // The referral code is sent only when non-empty, as after onClaimGift.
        if (Data.deepLinkReferralCode.isNotEmpty()) params["referral_code"] = Data.deepLinkReferralCode
        HomeUtil().putAppParams(activity, params)
        HomeUtil().putDefaultParams(params)
        RestClient.getApiService().generateLoginOtp(params, object : Callback<LoginResponse> {
            override fun success(loginResponse: LoginResponse?, response: Response) {
                DialogPopup.dismissLoadingDialog()
                try {
                    // The flag is read from the raw body, not from the parsed LoginResponse; any
                    // parse error ends in the connection-lost alert below.
                    val jObj = JSONObject(String((response.body as TypedByteArray).bytes, Charsets.UTF_8))
                    // Session errors and server messages are handled there, and they end this
                    // callback.
                    if (handleCommonApiErrors(activity, jObj)) return
                    // On success, the number and country code are remembered for the next login,
                    // and the OTP screen opens with the number under the email extra.
                    if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        lastPhoneNumber = phone
                        Prefs.with(activity).save("last_phone_number_saved", phone)
                        Prefs.with(activity).save("last_country_code_saved", countryCode ?: "")
                        startActivity(Intent(activity, OTPConfirmScreen::class.java)
                            .putExtra("email", phone)
                            .putExtra("country_code", countryCode))
                        overridePendingTransition(R.anim.right_in, R.anim.right_out)
                    } else {
                        // Any other flag shows the server's error text, or its message when there
                        // is no error field.
                        DialogPopup.alertPopup(activity, "", jObj.optString("error", jObj.optString("message")))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    DialogPopup.alertPopup(activity, "", getString(R.string.alert_connection_lost_please_try_again))
                }
            }

            override fun failure(error: RetrofitError) {
                DialogPopup.dismissLoadingDialog()
                DialogPopup.alertPopup(activity, "", getString(R.string.alert_connection_lost_please_try_again))
            }
        })
    }

    override fun getSplashState(): State = state

    /** After the account is chosen, the phone number is asked for, then its OTP. */
    override fun onFacebookLogin() {
        // The mode and account data must be set before startPhoneLogin, which writes the phone
        // number into this record; the empty number moves the login screen to phone entry.
        SocialSignIn.signIn(this, "Facebook") { id, name, email, token ->
            registrationMode = RegisterationType.FACEBOOK
            OTPConfirmScreen.facebookRegisterData = FacebookRegisterData(id, name, token, email, name, "", "",
                Data.deepLinkReferralCode, false)
            showPhoneEntry("")
        }
    }

    override fun onGoogleLogin() {
        // The same path as the Facebook sign-in, with the Google record.
        SocialSignIn.signIn(this, "Google") { id, name, email, token ->
            registrationMode = RegisterationType.GOOGLE
            OTPConfirmScreen.googleRegisterData = GoogleRegisterData(id, name, email, token, "", "",
                Data.deepLinkReferralCode, false)
            showPhoneEntry("")
        }
    }

    // SignupOnboardingFragment

    override fun getFullName(registerationType: Int): String = when (registerationType) {
        // The social modes read the saved account data; email mode reads user_data.user_name from
        // the response text, and any missing value gives an empty string.
        RegisterationType.FACEBOOK.kOrdinal -> OTPConfirmScreen.facebookRegisterData?.fbName
        RegisterationType.GOOGLE.kOrdinal -> OTPConfirmScreen.googleRegisterData?.name
        else -> JSONObject(loginResponseStr ?: "{}").optJSONObject("user_data")?.optString("user_name")
    } ?: ""

    override fun getEmail(registerationType: Int): String = when (registerationType) {
        // The same sources as getFullName, with each account's email.
        RegisterationType.FACEBOOK.kOrdinal -> OTPConfirmScreen.facebookRegisterData?.fbUserEmail
        RegisterationType.GOOGLE.kOrdinal -> OTPConfirmScreen.googleRegisterData?.email
        else -> JSONObject(loginResponseStr ?: "{}").optJSONObject("user_data")?.optString("user_email")
    } ?: ""

    /**
     * Set by showOnboarding; empty until a new user's response has arrived.
     */
    override fun getAccessToken(): String = onboardingAccessToken

    /**
     * Skipping the form and finishing it both lead on as a completed login.
     */
    override fun onOnboardingSkipped() {
        onLoginCompleted()
    }

    override fun onSignupComplete() {
        onLoginCompleted()
    }

    // ClaimGiftFragment

    override fun onClaimGift(referralCode: String) {
        // Kept in both fields; startPhoneLogin and the social records read deepLinkReferralCode.
        Data.deepLinkReferralCode = referralCode
        Data.savedReferralCode = referralCode
    }

    companion object {
        /**
         * Which account the current sign-up is for: set by the social callbacks, reset by
         * showLogin.
         */
        @JvmField
        var registrationMode = RegisterationType.EMAIL
        /**
         * Handed unchanged to the app switcher by onLoginCompleted.
         */
        @JvmField
        var switchAppExtras: Bundle? = null
        /** A link that opened the app before the operator's code was given. */
        private var pendingLink: Uri? = null
        /**
         * Read and cleared in onResume, which then needs pendingLoginResponse as well.
         */
        @JvmField
        var pendingLoginResponseStr: String? = null
        @JvmField
        var pendingLoginResponse: LoginResponse? = null
        /**
         * The new user's response as text, for getFullName and getEmail; null is read as an empty
         * object.
         */
        @JvmField
        var loginResponseStr: String? = null
        /**
         * Set by showOnboarding; reading it before then throws, as any unset lateinit does.
         */
        lateinit var loginResponseData: LoginResponse

        /**
         * The answers any screen handles the same way: a refused session signs the user out and
         * goes back to the splash screen; a server error message is shown. True when handled.
         */
        @JvmStatic
        fun handleCommonApiErrors(activity: Activity, jObj: JSONObject): Boolean {
            // optInt gives 0 for a missing or non-numeric flag.
            val flag = jObj.optInt("flag")
            return when (flag) {
                // Both handled branches return true, so callers stop their own processing of the
                // answer.
                ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal() -> handleSessionError(activity, jObj)
                ApiResponseFlags.SHOW_ERROR_MESSAGE.getOrdinal() -> {
                    DialogPopup.alertPopup(activity, "", jObj.optString("error", jObj.optString("message")))
                    true
                }
                else -> false
            }
        }

        /** A refused access token: the user is signed out and sent to the splash screen. */
        @JvmStatic
        fun handleSessionError(activity: Activity, jObj: JSONObject): Boolean {
            if (jObj.optInt("flag") != ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) return false
            // The saved key is emptied and the user data dropped before the dialog, so the session
            // is gone even if the dialog is never confirmed.
            AccessTokenGenerator.saveAuthKey(activity, "")
            Data.userData = null
            DialogPopup.showAlertWithListener(activity, "", jObj.optString("error", activity.getString(R.string.alert_session_expired))) {
                // The new splash clears the whole task, so no signed-in screen stays behind it.
                activity.startActivity(Intent(activity, SplashNewActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity.finish()
            }
            return true
        }

        /**
         * The server may send a signed-out user to a page instead (login_redirect with a url):
         * it opens in the browser. True when it did.
         */
        @JvmStatic
        fun handleLoginRedirect(jObj: JSONObject, activity: Activity): Boolean {
            val url = jObj.optString("redirect_url")
            // Nothing opens unless login_redirect is 1 and redirect_url is non-empty.
            if (jObj.optInt("login_redirect", 0) != 1 || url.isEmpty()) return false
            activity.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)))
            return true
        }

        /**
         * The number is already registered to another account: the server's message says which,
         * and the user may sign in with that number instead.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun showDuplicateRegistrationDialog(activity: Activity, jObj: JSONObject, name: String, email: String,
                                            phoneNo: String, password: String, referralCode: String,
                                            registrationFlag: Boolean) {
            // OK restarts the splash with CLEAR_TOP, closing any screens above an existing splash
            // in the task, and then finishes the caller.
            AlertDialog.Builder(activity)
                .setMessage(jObj.optString("error", activity.getString(R.string.alert_duplicate_registration)))
                .setPositiveButton(R.string.dialog_ok) { _, _ ->
                    activity.startActivity(Intent(activity, SplashNewActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    activity.finish()
                }
                .show()
        }
    }
}

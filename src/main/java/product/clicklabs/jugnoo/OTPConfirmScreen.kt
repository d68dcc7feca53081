/*
 * Runs the OTP confirmation step of login and signup. It shows where the code was sent, counts
 * down ten seconds before allowing a resend or a call, and sends the code to the server. The code
 * can be typed into etOtp, carried in the launching or a later intent, or captured by an SMS
 * Retriever receiver; the confirm button and fillOtp both lead to verifyOtp. verifyOtp picks the
 * Facebook, Google or phone request from SplashNewActivity.registrationMode, and each request
 * reads the matching register data held in the companion object. A successful login either parks
 * onboarding data and sets otpVerified, or parses login data and sets loginPending;
 * onWindowFocusChanged then acts on those flags by finishing the screen or switching apps.
 */
package product.clicklabs.jugnoo

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName

import java.util.HashMap

import kotlin.text.Charsets

import kotlinx.android.synthetic.main.activity_otp_confrim.*

import org.json.JSONObject

import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.EmailRegisterData
import product.clicklabs.jugnoo.datastructure.FacebookRegisterData
import product.clicklabs.jugnoo.datastructure.GoogleRegisterData
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.LoginResponse
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.LocaleHelper
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.SHA256Convertor
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

class OTPConfirmScreen : BaseActivity() {
    /**
     * Tag for the response and error logs of the three server requests below.
     */
    private val logTag = "OTP screen"

    /**
     * Filled from the "email" extra and stays empty when that extra is absent. It is shown on
     * screen in the email mode and sent as phone_no by both generateLoginOtp and loginUsingOtp.
     */
    private var email = ""
    /**
     * Filled from the "country_code" extra and sent as country_code with every request from this
     * screen; it stays empty when the extra is absent.
     */
    private var countryCode = ""
    /**
     * Created while the activity is being constructed, so it posts to the main thread; it is used
     * only for the delayed intent read in onCreate.
     */
    private val handler = Handler()
    /**
     * Stays null unless the SMS Retriever start succeeded, so onDestroy unregisters only a
     * receiver that was really registered.
     */
    private var smsReceiver: BroadcastReceiver? = null
    /**
     * Set by handleLoginSuccess after ordinary login data is parsed. It is cleared in onCreate and
     * again just before onWindowFocusChanged switches apps, so the switch runs once per successful
     * login.
     */
    @JvmField
    var loginPending = false


    /**
     * Each field keeps its empty default when its extra is missing, so later requests then send
     * empty strings.
     */
    private fun loadExtrasFromIntent() {
        if (intent.hasExtra("email")) {
            email = intent.getStringExtra("email")!!
        }
        if (intent.hasExtra("country_code")) {
            countryCode = intent.getStringExtra("country_code")!!
        }
    }

    /**
     * A "message" extra wins over an "otp" extra: the message text goes through
     * Utils.retrieveOTPFromSMS, while an "otp" extra is used as given. With neither extra the OTP
     * stays empty, and fillOtp ignores it. Any exception is printed, so a bad extra cannot crash
     * the screen.
     */
    private fun readOtpFromIntent(intent: Intent) {
        try {
            var otp = ""
            if (intent.hasExtra("message")) {
                otp = Utils.retrieveOTPFromSMS(intent.getStringExtra("message"))
            } else if (intent.hasExtra("otp")) {
                otp = intent.getStringExtra("otp")!!
            }
            fillOtp(otp)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The call button sends the text currently shown in tvOtpPhoneNumber, which
     * restoreUnverifiedData set, while resend sends the email field; change number only closes the
     * screen.
     */
    private fun setClickListeners() {
        tvChangeNumber.setOnClickListener { closeScreen() }
        bConfirm.setOnClickListener { verifyOtp(etOtp.text.toString().trim()) }
        tvResendOtp.setOnClickListener {
            generateLoginOtp(this@OTPConfirmScreen, email)
        }
        tvRequestOtpViaCall.setOnClickListener { sendOtpViaCall(tvOtpPhoneNumber.text.toString(), countryCode) }
    }

    /**
     * The countdown text is set in the bold primary font, the not-received hint in the secondary
     * font, and every other view in the primary font.
     */
    private fun applyTypeface() {
        tvOtpTimeCounter.setTypeface(Fonts.primaryFont(this@OTPConfirmScreen), Typeface.BOLD)
        tvSendingOtpTo.typeface = Fonts.primaryFont(this@OTPConfirmScreen)
        tvOtpPhoneNumber.typeface = Fonts.primaryFont(this@OTPConfirmScreen)
        tvChangeNumber.typeface = Fonts.primaryFont(this@OTPConfirmScreen)
        etOtp.typeface = Fonts.primaryFont(this@OTPConfirmScreen)
        bConfirm.typeface = Fonts.primaryFont(this@OTPConfirmScreen)
        tvResendOtp.typeface = Fonts.primaryFont(this@OTPConfirmScreen)
        tvNotReceivedOtp.typeface = Fonts.secondaryFont(this@OTPConfirmScreen)
        tvRequestOtpViaCall.typeface = Fonts.primaryFont(this)
    }

    /**
     * For the current registration mode, this shows the phone number (or the email field in email
     * mode) and saves two prefs: the mode as text and the matching register data as Gson JSON. If
     * the Facebook or Google data is null, !! throws before anything is set; the catch prints the
     * error and that branch leaves the view and the prefs untouched.
     */
    private fun restoreUnverifiedData() {
        try {
            val gson = Gson()
            val type = SplashNewActivity.registrationMode
            if (SplashNewActivity.RegisterationType.FACEBOOK.equals(type)) {
                tvOtpPhoneNumber.text = facebookRegisterData!!.phoneNo
                Prefs.with(this).save("login_unverified_data_type", "" + type)
                Prefs.with(this).save("login_unverified_data", gson.toJson(facebookRegisterData, FacebookRegisterData::class.java))
            } else if (SplashNewActivity.RegisterationType.GOOGLE.equals(type)) {
                tvOtpPhoneNumber.text = googleRegisterData!!.phoneNo
                Prefs.with(this).save("login_unverified_data_type", "" + type)
                Prefs.with(this).save("login_unverified_data", gson.toJson(googleRegisterData, GoogleRegisterData::class.java))
            } else { // email login
                tvOtpPhoneNumber.text = email
                Prefs.with(this).save("login_unverified_data_type", "" + SplashNewActivity.RegisterationType.EMAIL)
                Prefs.with(this).save("login_unverified_data", gson.toJson(emailRegisterData, EmailRegisterData::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Auto-submits: an OTP that passes Utils.isValidOtp and is not empty is placed in the field
     * and verified at once, with no tap on confirm. Anything else is dropped silently.
     */
    private fun fillOtp(otp: String) {
        if (Utils.isValidOtp(otp) && !"".equals(otp, ignoreCase = true)) {
            etOtp.setText(otp)
            verifyOtp(otp)
        }
    }

    /**
     * Disables both resend options, then runs a 10000 ms countdown that ticks every 500 ms. The
     * progress bar animates from 0 to 100 over the same 10000 ms, so the counter and the ring end
     * together, and onFinish enables resend again.
     */
    private fun startOtpTimer() {
        resetOtpViews()
        val otpTimer = CustomCountDownTimer(10000, 500)
        otpTimer.start()
        Utils.hideSoftKeyboard(this)
        circularProgressBar.setProgressWithAnimation(100F, 10000)
    }

    /**
     * The receiver is created and registered only after Play services reports that the retriever
     * started. A failure is only printed, which leaves typing and intents as the ways to enter the
     * code.
     */
    private fun startSmsRetriever() {
        val client = SmsRetriever.getClient(this)
        val task = client.startSmsRetriever()
        task.addOnSuccessListener {
            smsReceiver = createSmsReceiver()
            registerReceiver(smsReceiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
        }

        task.addOnFailureListener { e -> e.printStackTrace() }
    }

    /**
     * A trimmed, empty input puts an error on the field. Otherwise the request is chosen by
     * registrationMode: Facebook, then Google, and any other value falls through to the phone or
     * email login.
     */
    private fun verifyOtp(otpCode: String) {
        if (otpCode.isNotEmpty()) {
            Utils.hideSoftKeyboard(this)
            if (SplashNewActivity.RegisterationType.FACEBOOK == SplashNewActivity.registrationMode) {
                verifyFacebookOtp(this, otpCode)
            } else if (SplashNewActivity.RegisterationType.GOOGLE == SplashNewActivity.registrationMode) {
                verifyGoogleOtp(this, otpCode)
            } else {
                // Before the phone login, default_lang is written back with its stored value, or
                // with the resource default when it is unset, and applied as the locale. The
                // second getString therefore returns exactly the saved value.
                var language = Prefs.with(this).getString("default_lang", resources.getString(R.string.default_lang))
                Prefs.with(this).save("default_lang", language)
                LocaleHelper.setLocale(this, Prefs.with(this)
                        .getString("default_lang", language))
                loginUsingOtp(this, otpCode, email)
            }
        } else {
            etOtp.requestFocus()
            etOtp.error = getString(R.string.otp_screen_alert_otp_cant_be_empty)
        }
    }

    /**
     * Sends the Facebook identity, the phone number and the OTP to the verifyOtp endpoint. When no
     * register data of any kind exists, finishIfNoRegisterData closes the screen and nothing is
     * sent. When offline, only an alert is shown. The loading dialog stays up until the callback
     * dismisses it on every path.
     */
    private fun verifyFacebookOtp(activity: Activity, otpCode: String) {
        // Alias of the activity, used for dialogs and strings inside the callback.
        val b = activity
        if (!finishIfNoRegisterData(b)) {
            if (MyApplication.getInstance().isOnline()) {
                DialogPopup.showLoadingDialog(b, getString(R.string.progress_wheel_loading))
                val params = HashMap<String, String>()

                // The current location is copied into Data before the params are built. The same
                // coordinates are sent here and later used by handleLoginSuccess and
                // onWindowFocusChanged to build their LatLng.
                Data.latitude = getLocationFetcher().getLatitude()
                Data.longitude = getLocationFetcher().getLongitude()
                params["user_fb_id"] = facebookRegisterData!!.fbId
                params["user_fb_name"] = facebookRegisterData!!.fbName
                params["fb_access_token"] = facebookRegisterData!!.fbAccessToken
                params["fb_mail"] = facebookRegisterData!!.fbUserEmail
                params["username"] = facebookRegisterData!!.fbUserName
                params["phone_no"] = facebookRegisterData!!.phoneNo
                params["country_code"] = countryCode
                params["device_token"] = MyApplication.getInstance().getDeviceToken()
                params["device_name"] = MyApplication.getInstance().deviceName()
                params["os_version"] = MyApplication.getInstance().osVersion()
                params["country"] = MyApplication.getInstance().country()
                params["unique_device_id"] = Data.uniqueDeviceId
                // The coordinates go as text through string concatenation; for example, a latitude
                // of 28.5 is sent as "28.5".
                params["latitude"] = "" + Data.latitude
                params["longitude"] = "" + Data.longitude
                params["client_id"] = Config.getAutosClientId()
                params["login_otp"] = otpCode
                params["reg_wallet_type"] = "0"

                // referral_code is added only when the deep-link referral code is not an empty
                // string.
                if (!"".equals(Data.deepLinkReferralCode, ignoreCase = true)) {
                    params["referral_code"] = Data.deepLinkReferralCode
                }

                // device_rooted is always present and is either "1" or "0".
                if (Utils.isDeviceRooted()) {
                    params["device_rooted"] = "1"
                } else {
                    params["device_rooted"] = "0"
                }

                // only the keys: the values hold access tokens and the OTP
                Log.i("params", "" + params.keys)

                // The shared default params are added after the log line, so the log lists only
                // the keys set above.
                HomeUtil().putDefaultParams(params)

                // Retrofit's success only means an HTTP response came back; the outcome is carried
                // by the JSON flag. The raw body is decoded again as UTF-8 text because both that
                // text and the parsed LoginResponse are passed on to handleLoginSuccess.
                RestClient.getApiService().verifyOtp(params, object : Callback<LoginResponse> {
                    override fun success(loginResponse: LoginResponse, response: Response) {
                        val responseStr = String((response.body as TypedByteArray).bytes,
                                Charsets.UTF_8)
                        Log.d(logTag, "verifyOtp response received")
                        try {
                            val jObj = JSONObject(responseStr)
                            val flag = jObj.getInt("flag")


                            // When handleCommonApiErrors returns true, the flag branches are
                            // skipped and only the loading dialog is dismissed.
                            if (!SplashNewActivity.handleCommonApiErrors(
                                    b,
                                    jObj
                                )
                            ) {
                                // Flags are compared with ApiResponseFlags ordinals. A flag that
                                // matches none of the branches falls through to the generic
                                // connection alert.
                                if (ApiResponseFlags.AUTH_NOT_REGISTERED.getOrdinal() == flag) {
                                    val errorMessage = jObj.getString("error")
                                    DialogPopup.alertPopup(b, "", errorMessage)
                                } else if (ApiResponseFlags.AUTH_DUPLICATE_REGISTRATION.getOrdinal() == flag) {
                                    // kit_phone_no is stored before the duplicate dialog opens.
                                    // optString gives an empty string when the key is absent.
                                    Data.kitPhoneNo = jObj.optString("kit_phone_no")
                                    SplashNewActivity.showDuplicateRegistrationDialog(
                                        b,
                                        jObj,
                                        facebookRegisterData!!.fbName,
                                        facebookRegisterData!!.fbUserEmail,
                                        facebookRegisterData!!.phoneNo,
                                        facebookRegisterData!!.password,
                                        facebookRegisterData!!.referralCode,
                                        facebookRegisterData!!.registrationFlag
                                    )
                                } else if (ApiResponseFlags.AUTH_VERIFICATION_FAILURE.getOrdinal() == flag) {
                                    val errorMessage = jObj.getString("error")
                                    DialogPopup.alertPopup(b, "", errorMessage)
                                } else if (ApiResponseFlags.AUTH_LOGIN_SUCCESSFUL.getOrdinal() == flag) {
                                    // handleLoginSuccess runs only when handleLoginRedirect
                                    // returns false.
                                    if (!SplashNewActivity.handleLoginRedirect(
                                            jObj,
                                            b
                                        )
                                    ) {
                                        handleLoginSuccess(jObj, responseStr, loginResponse)
                                    }
                                } else if (ApiResponseFlags.AUTH_LOGIN_FAILURE.getOrdinal() == flag) {
                                    val errorMessage = jObj.getString("error")
                                    DialogPopup.alertPopup(b, "", errorMessage)
                                } else {
                                    DialogPopup.alertPopup(
                                        b,
                                        "",
                                        b.getString(R.string.alert_connection_lost_please_try_again)
                                    )
                                }
                                DialogPopup.dismissLoadingDialog()
                            } else {
                                DialogPopup.dismissLoadingDialog()
                            }
                        } catch (e: Exception) {
                            // This catch is reached when the body is not JSON, has no flag, or an
                            // error branch finds no "error" key, since getString throws for a
                            // missing key. In each case the loading dialog is dismissed and the
                            // generic alert is shown.
                            e.printStackTrace()
                            DialogPopup.dismissLoadingDialog()
                            DialogPopup.alertPopup(
                                b,
                                "",
                                b.getString(R.string.alert_connection_lost_please_try_again)
                            )
                        }

                    }

                    override fun failure(error: RetrofitError) {
                        // Transport or HTTP errors end here: the error is logged, the dialog is
                        // dismissed and the generic retry alert is shown.
                        Log.e(logTag, "verifyOtp error=$error")
                        DialogPopup.dismissLoadingDialog()
                        DialogPopup.alertPopup(
                            b,
                            "",
                            b.getString(R.string.alert_connection_lost_please_try_again)
                        )
                    }
                })
            } else {
                // Offline: no request is made and no loading dialog was opened.
                DialogPopup.alertPopup(b, "", b.getString(R.string.alert_connection_lost_desc))
            }
        }
    }

    /**
     * Same flow as verifyFacebookOtp, but it sends the Google id, the email and the Google access
     * token. The duplicate-registration dialog is filled from googleRegisterData, and its flag
     * branches are tested in a slightly different order.
     */
    private fun verifyGoogleOtp(activity: Activity, otpCode: String) {
        val b = activity
        if (!finishIfNoRegisterData(b)) {
            if (MyApplication.getInstance().isOnline()) {
                DialogPopup.showLoadingDialog(b, getString(R.string.progress_wheel_loading))
                val params = HashMap<String, String>()

                // The location is refreshed into Data for the same reason as in the Facebook flow:
                // handleLoginSuccess reuses these coordinates.
                Data.latitude = getLocationFetcher().getLatitude()
                Data.longitude = getLocationFetcher().getLongitude()
                params["user_google_id"] = googleRegisterData!!.id
                params["email"] = googleRegisterData!!.email
                params["google_access_token"] = googleRegisterData!!.googleAccessToken
                params["phone_no"] = googleRegisterData!!.phoneNo
                params["country_code"] = countryCode
                params["device_token"] = MyApplication.getInstance().getDeviceToken()
                params["device_name"] = MyApplication.getInstance().deviceName()
                params["os_version"] = MyApplication.getInstance().osVersion()
                params["country"] = MyApplication.getInstance().country()
                params["unique_device_id"] = Data.uniqueDeviceId
                params["latitude"] = "" + Data.latitude
                params["longitude"] = "" + Data.longitude
                params["client_id"] = Config.getAutosClientId()
                params["login_otp"] = otpCode
                params["reg_wallet_type"] = "0"

                if (!"".equals(Data.deepLinkReferralCode, ignoreCase = true)) {
                    params["referral_code"] = Data.deepLinkReferralCode
                }

                if (Utils.isDeviceRooted()) {
                    params["device_rooted"] = "1"
                } else {
                    params["device_rooted"] = "0"
                }

                // only the keys: the values hold access tokens and the OTP
                Log.i("params", "" + params.keys)

                HomeUtil().putDefaultParams(params)


                // Both social flows call the same verifyOtp endpoint, with different identity keys
                // in the params.
                RestClient.getApiService().verifyOtp(params, object : Callback<LoginResponse> {
                    override fun success(loginResponse: LoginResponse, response: Response) {
                        val responseStr = String((response.body as TypedByteArray).bytes,
                                Charsets.UTF_8)
                        Log.d(logTag, "verifyOtp response received")
                        try {
                            val jObj = JSONObject(responseStr)
                            val flag = jObj.getInt("flag")


                            if (!SplashNewActivity.handleCommonApiErrors(
                                    b,
                                    jObj
                                )
                            ) {
                                if (ApiResponseFlags.AUTH_NOT_REGISTERED.getOrdinal() == flag) {
                                    val errorMessage = jObj.getString("error")
                                    DialogPopup.alertPopup(b, "", errorMessage)
                                } else if (ApiResponseFlags.AUTH_VERIFICATION_FAILURE.getOrdinal() == flag) {
                                    val errorMessage = jObj.getString("error")
                                    DialogPopup.alertPopup(b, "", errorMessage)
                                } else if (ApiResponseFlags.AUTH_DUPLICATE_REGISTRATION.getOrdinal() == flag) {
                                    // The kit phone number is saved before the dialog opens; it is
                                    // empty when the response lacks the key.
                                    Data.kitPhoneNo = jObj.optString("kit_phone_no")
                                    SplashNewActivity.showDuplicateRegistrationDialog(
                                        b,
                                        jObj,
                                        googleRegisterData!!.name,
                                        googleRegisterData!!.email,
                                        googleRegisterData!!.phoneNo,
                                        googleRegisterData!!.password,
                                        googleRegisterData!!.referralCode,
                                        googleRegisterData!!.registrationFlag
                                    )
                                } else if (ApiResponseFlags.AUTH_LOGIN_SUCCESSFUL.getOrdinal() == flag) {
                                    if (!SplashNewActivity.handleLoginRedirect(
                                            jObj,
                                            b
                                        )
                                    ) {
                                        handleLoginSuccess(jObj, responseStr, loginResponse)
                                    }
                                } else if (ApiResponseFlags.AUTH_LOGIN_FAILURE.getOrdinal() == flag) {
                                    val errorMessage = jObj.getString("error")
                                    DialogPopup.alertPopup(b, "", errorMessage)
                                } else {
                                    DialogPopup.alertPopup(
                                        b,
                                        "",
                                        b.getString(R.string.alert_connection_lost_please_try_again)
                                    )
                                }

                                DialogPopup.dismissLoadingDialog()
                            } else {
                                DialogPopup.dismissLoadingDialog()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            DialogPopup.dismissLoadingDialog()
                            DialogPopup.alertPopup(
                                b,
                                "",
                                b.getString(R.string.alert_connection_lost_please_try_again)
                            )
                        }

                    }

                    override fun failure(error: RetrofitError) {
                        // Like the Facebook failure path: log, dismiss, then show the generic
                        // retry alert.
                        Log.e(logTag, "verifyOtp errror=" + error)
                        DialogPopup.dismissLoadingDialog()
                        DialogPopup.alertPopup(
                            b,
                            "",
                            b.getString(R.string.alert_connection_lost_please_try_again)
                        )
                    }
                })
            } else {
                DialogPopup.alertPopup(b, "", b.getString(R.string.alert_connection_lost_desc))
            }
        }
    }

    /**
     * Asks the server to send a new OTP; the resend button calls it with the email field as
     * phone_no. Unlike the verify requests, it sends no OTP and adds login_type, the app source,
     * branch links, the last opened client id and the app params. On ACTION_COMPLETE the countdown
     * restarts.
     */
    private fun generateLoginOtp(activity: Activity, phoneNo: String) {
        if (MyApplication.getInstance().isOnline()) {
            DialogPopup.showLoadingDialog(activity, getString(R.string.progress_wheel_loading))
            val params = HashMap<String, String>()

            Data.latitude = getLocationFetcher().getLatitude()
            Data.longitude = getLocationFetcher().getLongitude()
            params["phone_no"] = phoneNo
            params["country_code"] = countryCode
            params["device_token"] = MyApplication.getInstance().getDeviceToken()
            params["device_name"] = MyApplication.getInstance().deviceName()
            params["os_version"] = MyApplication.getInstance().osVersion()
            params["country"] = MyApplication.getInstance().country()
            params["unique_device_id"] = Data.uniqueDeviceId
            params["latitude"] = "" + Data.latitude
            params["longitude"] = "" + Data.longitude
            params["client_id"] = Config.getAutosClientId()
            // Both the OTP request here and loginUsingOtp send login_type "0".
            params["login_type"] = "0"

            if (!"".equals(Data.deepLinkReferralCode, ignoreCase = true)) {
                params["referral_code"] = Data.deepLinkReferralCode
            }

            if (Utils.isDeviceRooted()) {
                params["device_rooted"] = "1"
            } else {
                params["device_rooted"] = "0"
            }

            params["source"] = JSONParser.getAppSource(this@OTPConfirmScreen)

            // links of the last seven days
            val branchLinks = MyApplication.getInstance().getBranchHelper().getReferringLinks(604800000L)
            // branch_referring_links is sent only when the helper returns non-null text other than
            // an empty JSON array "[]".
            if (branchLinks != null && !"[]".equals(branchLinks, ignoreCase = true)) {
                params["branch_referring_links"] = branchLinks
            }

            // This falls back to the autos client id when no last opened client id was saved.
            params["last_opened_client_id"] = Prefs.with(activity).getString("last_opened_client_id", Config.getAutosClientId())!!

            HomeUtil().putAppParams(this@OTPConfirmScreen, params)

            // only the keys: the values hold the device token
            Log.i("params", "=" + params.keys)
            // Added after the log line, like in the verify requests, so the logged keys exclude
            // the defaults.
            HomeUtil().putDefaultParams(params)

            RestClient.getApiService().generateLoginOtp(params, object : Callback<LoginResponse> {
                // Only the raw body is read here; the parsed LoginResponse may be null and is not
                // used.
                override fun success(loginResponse: LoginResponse?, response: Response) {
                    val responseStr = String((response.body as TypedByteArray).bytes,
                            Charsets.UTF_8)
                    Log.i(logTag, "generateLoginOtp response = $responseStr")
                    try {
                        val jObj = JSONObject(responseStr)
                        val flag = jObj.getInt("flag")

                        if (!SplashNewActivity.handleCommonApiErrors(
                                activity,
                                jObj
                            )
                        ) {
                            // ACTION_COMPLETE dismisses the dialog. Unless handleLoginRedirect
                            // takes over, it restarts the ten second countdown, which disables
                            // resend and call again until it ends.
                            if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                DialogPopup.dismissLoadingDialog()
                                if (!SplashNewActivity.handleLoginRedirect(
                                        jObj,
                                        activity
                                    )
                                ) {
                                    startOtpTimer()
                                }
                            } else {
                                // Any other flag shows the server's error text; optString makes it
                                // empty rather than throwing when the key is missing.
                                val message = jObj.optString("error")
                                DialogPopup.alertPopup(activity, "", message)
                            }
                            DialogPopup.dismissLoadingDialog()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        DialogPopup.dismissLoadingDialog()
                        DialogPopup.alertPopup(
                            activity,
                            "",
                            activity.getString(R.string.alert_connection_lost_please_try_again)
                        )
                    }

                }

                override fun failure(error: RetrofitError) {
                    // Any transport failure of the OTP request ends with the generic retry alert.
                    Log.e(logTag, "loginUsingEmailOrPhoneNo error=$error")
                    DialogPopup.dismissLoadingDialog()
                    DialogPopup.alertPopup(
                        activity,
                        "",
                        activity.getString(R.string.alert_connection_lost_please_try_again)
                    )
                }
            })
        } else {
            DialogPopup.alertPopup(
                this@OTPConfirmScreen,
                "",
                activity.getString(R.string.alert_connection_lost_desc)
            )
        }
    }

    /**
     * Phone or email login: it posts the identifier and the OTP to the same verifyOtp endpoint as
     * the social flows. Unlike those flows, it does not call finishIfNoRegisterData and also
     * handles AUTH_ALREADY_VERIFIED. The loading dialog is dismissed once, after the flag branches
     * or the catch have run.
     */
    private fun loginUsingOtp(activity: Activity, otpCode: String, phoneNo: String) {
        if (MyApplication.getInstance().isOnline()) {
            DialogPopup.showLoadingDialog(activity, getString(R.string.progress_wheel_loading))
            val params = HashMap<String, String>()

            Data.latitude = getLocationFetcher().getLatitude()
            Data.longitude = getLocationFetcher().getLongitude()
            params["phone_no"] = phoneNo
            params["country_code"] = countryCode
            params["device_token"] = MyApplication.getInstance().getDeviceToken()
            params["device_name"] = MyApplication.getInstance().deviceName()
            params["os_version"] = MyApplication.getInstance().osVersion()
            params["country"] = MyApplication.getInstance().country()
            params["unique_device_id"] = Data.uniqueDeviceId
            params["latitude"] = "" + Data.latitude
            params["longitude"] = "" + Data.longitude
            params["client_id"] = Config.getAutosClientId()
            params["login_otp"] = otpCode
            params["login_type"] = "0"
            params["reg_wallet_type"] = "0"

            // The referral code is checked for null as well as empty before being added here.
            if (Data.deepLinkReferralCode != null && !"".equals(Data.deepLinkReferralCode, ignoreCase = true)) {
                params["referral_code"] = Data.deepLinkReferralCode
            }

            if (Utils.isDeviceRooted()) {
                params["device_rooted"] = "1"
            } else {
                params["device_rooted"] = "0"
            }

            // only the keys: the values hold the device token and the OTP
            Log.i("params", "" + params.keys)

            HomeUtil().putDefaultParams(params)

            RestClient.getApiService().verifyOtp(params, object : Callback<LoginResponse> {
                override fun success(loginResponse: LoginResponse, response: Response) {
                    val responseStr = String((response.body as TypedByteArray).bytes,
                            Charsets.UTF_8)
                    Log.i(logTag, "verifyOtp response received")
                    try {
                        val jObj = JSONObject(responseStr)
                        val flag = jObj.getInt("flag")

                        if (!SplashNewActivity.handleCommonApiErrors(
                                activity,
                                jObj
                            )
                        ) {
                            // The four error flags here each show the server's "error" text, so a
                            // missing key throws and lands in the catch below.
                            if (ApiResponseFlags.AUTH_NOT_REGISTERED.getOrdinal() == flag) {
                                val errorMessage = jObj.getString("error")
                                DialogPopup.alertPopup(activity, "", errorMessage)
                            } else if (ApiResponseFlags.AUTH_VERIFICATION_FAILURE.getOrdinal() == flag) {
                                val errorMessage = jObj.getString("error")
                                DialogPopup.alertPopup(activity, "", errorMessage)
                            } else if (ApiResponseFlags.AUTH_DUPLICATE_REGISTRATION.getOrdinal() == flag) {
                                Data.kitPhoneNo = jObj.optString("kit_phone_no")
                                // The duplicate dialog takes the phone number from the phoneNo
                                // argument, which is the email field, while the name, email,
                                // password, referral code and flag come from emailRegisterData.
                                SplashNewActivity.showDuplicateRegistrationDialog(
                                    activity,
                                    jObj,
                                    emailRegisterData!!.name,
                                    emailRegisterData!!.email,
                                    phoneNo,
                                    emailRegisterData!!.password,
                                    emailRegisterData!!.referralCode,
                                    emailRegisterData!!.registrationFlag
                                )
                            } else if (ApiResponseFlags.AUTH_LOGIN_SUCCESSFUL.getOrdinal() == flag) {
                                if (!SplashNewActivity.handleLoginRedirect(
                                        jObj,
                                        activity
                                    )
                                ) {
                                    handleLoginSuccess(jObj, responseStr, loginResponse)
                                }
                            } else if (ApiResponseFlags.AUTH_LOGIN_FAILURE.getOrdinal() == flag) {
                                val errorMessage = jObj.getString("error")
                                DialogPopup.alertPopup(activity, "", errorMessage)
                            } else if (ApiResponseFlags.AUTH_ALREADY_VERIFIED.getOrdinal() == flag) {
                                val errorMessage = jObj.getString("error")
                                DialogPopup.alertPopup(activity, "", errorMessage)
                            } else {
                                DialogPopup.alertPopup(
                                    activity,
                                    "",
                                    activity.getString(R.string.alert_connection_lost_please_try_again)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        DialogPopup.alertPopup(
                            activity,
                            "",
                            activity.getString(R.string.alert_connection_lost_please_try_again)
                        )
                    }

                    // Runs after both the flag branches and the catch, including when
                    // handleCommonApiErrors handled the response.
                    DialogPopup.dismissLoadingDialog()
                }

                override fun failure(error: RetrofitError) {
                    // A transport failure dismisses the dialog and shows the generic retry alert.
                    Log.e(logTag, "loginUsingOtp error=" + error)
                    DialogPopup.dismissLoadingDialog()
                    DialogPopup.alertPopup(
                        activity,
                        "",
                        activity.getString(R.string.alert_connection_lost_please_try_again)
                    )
                }
            })
        } else {
            DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost_desc))
        }
    }

    /**
     * Returns true only when all three register data fields are null. In that case it finishes the
     * given activity with a fade transition, so callers must skip their request. Any exception is
     * printed and leaves the result false.
     */
    private fun finishIfNoRegisterData(activity: Activity): Boolean {
        var result = false
        try {
            if (emailRegisterData == null && facebookRegisterData == null && googleRegisterData == null) {
                activity.finish()
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                result = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * There are two outcomes, chosen by user_data.signup_onboarding. Onboarding users get their
     * auth data stored and the response parked for later use. Everyone else gets their login data
     * parsed now, and the app switch is deferred to onWindowFocusChanged.
     */
    private fun handleLoginSuccess(jObj: JSONObject, responseStr: String, loginResponse: LoginResponse) {
        val userDataObj = jObj.optJSONObject("user_data")
        // Onboarding is chosen only when user_data exists and its signup_onboarding is 1. A
        // missing key counts as 0.
        val isSignupOnboarding = userDataObj != null && userDataObj.optInt("signup_onboarding", 0) == 1
        if (isSignupOnboarding) {
            val authKey = jObj.optJSONObject("user_data")!!.optString("auth_key", "")
            JSONParser.parseOnboardingUserData(this, jObj)

            // The auth key is saved unless show_skip_onboarding has been stored as something other
            // than 1; an unset pref counts as 1.
            if (Prefs.with(this).getInt("show_skip_onboarding", 1) == 1) {
                AccessTokenGenerator.saveAuthKey(this, authKey)
            }

            // The hash is taken over the auth key followed directly by the configured secret key,
            // with no separator.
            authSecretHash = SHA256Convertor.getSHA256String(authKey + Config.getAuthSecretKey())
            // The response text and the parsed object are kept in SplashNewActivity statics
            // instead of being parsed here. Because otpVerified is set, onWindowFocusChanged
            // finishes this screen on the next focus gain.
            otpVerified = true
            SplashNewActivity.pendingLoginResponseStr = responseStr
            SplashNewActivity.pendingLoginResponse = loginResponse
        } else {
            // The login data is parsed with the coordinates stored when the request was built.
            JSONParser().parseLoginData(
                this,
                responseStr,
                loginResponse,
                LatLng(Data.latitude, Data.longitude)
            )
            loginPending = true
        }
    }

    /**
     * Asks for the OTP by phone call through ApiCommon with the SHOW_MESSAGE flag. There is no
     * online check or loading dialog here. Only onSuccess restarts the countdown, so after an
     * error both resend options stay enabled.
     */
    private fun sendOtpViaCall(phoneNo: String, countryCode: String) {
        val params = HashMap<String, String>()

        params["phone_no"] = phoneNo
        params["country_code"] = countryCode
        ApiCommon<SettleUserDebt>(this@OTPConfirmScreen)
                .setMessageFlag(ApiResponseFlags.SHOW_MESSAGE.getOrdinal())
                .execute(params, ApiName.SEND_OTP_VIA_CALL, object : APICommonCallback<SettleUserDebt>() {
                    override fun onError(
                        settleUserDebt: SettleUserDebt?,
                        message: String?,
                        flag: Int
                    ): Boolean {
                        return false
                    }

                    override fun onSuccess(
                        settleUserDebt: SettleUserDebt?,
                        message: String?,
                        flag: Int
                    ) {
                        startOtpTimer()
                    }

                })
    }

    /**
     * Called at every countdown start: it clears the progress ring and disables both resend and
     * call until enableResend runs.
     */
    private fun resetOtpViews() {
        circularProgressBar.progress = 0f
        tvResendOtp.isEnabled = false
        tvRequestOtpViaCall.isEnabled = false
    }

    /**
     * Runs when the countdown ends. It moves focus to the OTP field with the keyboard shown for
     * manual entry, resets the ring and counter, and enables both resend options.
     */
    private fun enableResend() {
        etOtp.requestFocus()
        Utils.showSoftKeyboard(this@OTPConfirmScreen, etOtp)
        circularProgressBar.progress = 0f
        tvOtpTimeCounter.text = "0:00"
        tvResendOtp.isEnabled = true
        tvRequestOtpViaCall.isEnabled = true
    }

    private fun updateOtpViaCallVisibility() {
        // The call option shows only when both the resource flag and the saved pref equal 1. The
        // pref defaults to 0, so it stays hidden until that pref is saved as 1.
        if (resources.getInteger(R.integer.otp_via_call_enabled) == 1 &&
                Prefs.with(this).getInt("sp_otp_via_call_enabled", 0) == 1) {
            groupOtpViaCall.visibility = View.VISIBLE
        } else {
            groupOtpViaCall.visibility = View.GONE
        }
    }

    /**
     * Shared by the change-number link and the back button; it finishes with a left-slide
     * transition.
     */
    fun closeScreen() {
        finish()
        overridePendingTransition(R.anim.left_in, R.anim.left_out)
    }

    override fun isFeatureEnabled(): Boolean {
        return false
    }

    /**
     * Order matters. The extras are loaded before restoreUnverifiedData shows the email and before
     * any listener can read it. "0:10" fills the counter before the first tick. The intent read is
     * posted 100 ms later, so it runs after onCreate has returned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_confrim)
        Utils.setStatusBarColor(R.color.menu_item_selector_color_F7, this@OTPConfirmScreen)

        // The flag is cleared for every new instance, so a stale value from a previous login
        // cannot trigger an app switch.
        loginPending = false

        loadExtrasFromIntent()
        applyTypeface()
        setClickListeners()
        restoreUnverifiedData()

        tvOtpTimeCounter.text = "0:10"
        startOtpTimer()
        startSmsRetriever()
        updateOtpViaCallVisibility()

        handler.postDelayed({ readOtpFromIntent(intent) }, 100)
    }

    /**
     * The receiver exists only if the retriever started. Unregistering is wrapped in a try so that
     * an error there is printed instead of crashing the teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (smsReceiver != null) {
            try {
                unregisterReceiver(smsReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * An OTP delivered in a later intent is read straight from that intent and, if valid,
     * submitted at once.
     */
    override fun onNewIntent(intent: Intent) {
        readOtpFromIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onBackPressed() {
        closeScreen()
    }

    /**
     * The pref holds this class name only between onResume and onPause; it is blank whenever the
     * screen is not in the foreground.
     */
    override fun onPause() {
        Prefs.with(this).save("sp_otp_screen_open", "")
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Prefs.with(this).save("sp_otp_screen_open", OTPConfirmScreen::class.java.name)
        // The location fetcher is reconnected on every resume; the requests read latitude and
        // longitude from it when they build their params.
        getLocationFetcher().connect(this@OTPConfirmScreen, 10000)
        HomeActivity.validateAccessToken(this@OTPConfirmScreen)
    }

    /**
     * Both login outcomes finish here rather than in the network callback, on the next time the
     * window gains focus. A pending login takes precedence: it switches to the last opened client,
     * or to the autos client by default. Otherwise a set otpVerified finishes the screen.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && loginPending) {
            // The flag is cleared before the switch, so a later focus gain does not switch apps
            // again.
            loginPending = false
            MyApplication.getInstance().getAppSwitcher().switchApp(this@OTPConfirmScreen,
                    Prefs.with(this).getString("last_opened_client_id", Config.getAutosClientId()),
                    Data.switchAppData,
                    LatLng(Data.latitude, Data.longitude),
                    SplashNewActivity.switchAppExtras)
        } else if (hasFocus && otpVerified) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out)
            finish()
        }
    }

    // Shows the remaining seconds and enables the resend options once the time is up.
    inner class CustomCountDownTimer(mMillisInFuture: Long, countDownInterval: Long) : CountDownTimer(mMillisInFuture, countDownInterval) {

        /**
         * The remaining seconds are rounded up. For example, 9500 ms gives 9.5, which rounds up to
         * 10 and shows "0:10", and 4200 ms rounds up to 5 and shows "0:05". A leading zero is
         * added only below 10. With 500 ms ticks, each second's value is usually shown twice.
         */
        override fun onTick(millisUntilFinished: Long) {
            val ceil = Math.ceil((millisUntilFinished / 1000.0).toDouble()).toLong()
            var str = "0:"
            if (ceil < 10) str = str + "0"
            str = str + ceil
            tvOtpTimeCounter.text = str
        }

        /**
         * This is what re-enables resend and call after each countdown.
         */
        override fun onFinish() {
            enableResend()
        }
    }

    // Takes the SMS delivered through the SMS Retriever API and fills in the OTP found in it.
    private fun createSmsReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            /**
             * The message is used only when the intent has extras, its action is
             * SMS_RETRIEVED_ACTION, its status code is SUCCESS and the message text is not null.
             * Timeouts and other statuses are ignored.
             */
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.extras != null) {
                    val action = intent.action
                    if (SmsRetriever.SMS_RETRIEVED_ACTION == action) {
                        val extras = intent.extras
                        val status = extras!!.get(SmsRetriever.EXTRA_STATUS) as Status?
                        if (null != status) {
                            if (status.statusCode == CommonStatusCodes.SUCCESS) {
                                if (null != extras.get(SmsRetriever.EXTRA_SMS_MESSAGE)) {
                                    // The whole SMS text goes through Utils.retrieveOTPFromSMS,
                                    // and fillOtp then validates the result and auto-submits it.
                                    val otp = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String?
                                    fillOtp(Utils.retrieveOTPFromSMS(otp))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * These fields are static, so they are shared by every instance of the screen and outlive it.
     * This screen reads the three register data fields, and it writes otpVerified and
     * authSecretHash only in handleLoginSuccess.
     */
    companion object {
        /**
         * Set to true after an onboarding login succeeds; while true, a focus gain finishes this
         * screen.
         */
        @JvmField
        var otpVerified = false
        /**
         * The three register data fields are read by restoreUnverifiedData and by the verify
         * requests; when all three are null, finishIfNoRegisterData closes the screen.
         */
        @JvmField
        var emailRegisterData: EmailRegisterData? = null
        @JvmField
        var facebookRegisterData: FacebookRegisterData? = null
        @JvmField
        var googleRegisterData: GoogleRegisterData? = null
        @JvmField
        var isFirstLaunch = true
        /**
         * Holds the SHA-256 string computed in handleLoginSuccess and stays empty until an
         * onboarding login succeeds.
         */
        @JvmField
        var authSecretHash = ""
    }
}

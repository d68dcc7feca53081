/*
 * Collects optional profile details after login, including a referral code, first and last name,
 * email, gender and date of birth, and either submits them or skips the step. `onAttach` binds the
 * host as `InteractionListener`, and `onViewCreated` reads the registration type and then sets
 * fonts, listeners, the gender spinner and the prefilled fields, in that order. Submitting
 * validates the inputs and passes them to `updateUserProfile`, which posts them and, on success,
 * parses the stored login response and tells the host that signup is complete. Skipping parses the
 * same stored login response without any request. Several `Prefs` integer flags decide which
 * fields show and which are required.
 */
package product.clicklabs.jugnoo.splash.fragments

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import com.google.android.gms.maps.model.LatLng
import com.mimevo.analytics.GAUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.layout_splash_onboarding.*

import org.json.JSONObject

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.adapters.GenderDropdownAdapter
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.retrofit.model.Gender
import product.clicklabs.jugnoo.retrofit.model.GenderValues
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * Fragment shown during signup; its host activity must implement `InteractionListener`, or
 * `onAttach` throws.
 */
class SignupOnboardingFragment : BaseFragment() {

    /**
     * Tag for the request and response log lines written by `updateUserProfile`.
     */
    private val logTag: String = SignupOnboardingFragment::class.java.simpleName

    /**
     * Contract with the host, which supplies prefilled name, email and the access token, and
     * receives the skip or completion result.
     */
    interface InteractionListener {
        fun getFullName(registerationType: Int): String
        fun getEmail(registerationType: Int): String
        fun setLoginDataFetched(loginDataFetched: Boolean)
        fun getAccessToken(): String
        fun onOnboardingSkipped()
        fun onSignupComplete()
    }

    /**
     * Assigned in `onAttach`, so any use before attach throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var listener: InteractionListener

    /**
     * Defaults to the EMAIL ordinal and is replaced by the `"registration_type"` argument in
     * `onViewCreated`.
     */
    private var registrationType = SplashNewActivity.RegisterationType.EMAIL.kOrdinal
    /**
     * Holds the last picked date of birth. It also seeds the picker, so reopening it shows the
     * previous choice, or today before any pick.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Spinner position, not a gender type value; position 0 is the "select gender" placeholder. It
     * is handed to the adapter when the spinner is built.
     */
    private var selectedGender: Int = 0

    companion object {
        /**
         * The `"registration_type"` key written here must match the key read in `onViewCreated`.
         */
        fun newInstance(registerationType: Int): SignupOnboardingFragment {
            val fragment = SignupOnboardingFragment()
            val args = Bundle()
            args.putInt("registration_type", registerationType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Fails fast with `IllegalStateException` so every later `listener` call can assume a bound
     * host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            listener = context
        } else {
            throw IllegalStateException("context not implementing SignupOnboardingFragment.InteractionListener")
        }
    }

    /**
     * Re-reads every label and hint from resources so a locale change takes effect.
     * `updateOptionalHints` runs last because the plain `setHint` calls above would drop the
     * "(optional)" suffix.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tvRegistration.setText(R.string.registration_screen_tv_registration)
        tvReferralTitle.setText(R.string.registration_screen_tv_do_you_have_a_referral_code)
        etReferralCode.setHint(R.string.registration_screen_et_enter_promocode_optional)
        tvEnterPersonalDetails.setText(R.string.registration_screen_tv_please_enter_your_personal_info)
        etOnboardingName.setHint(R.string.registration_screen_tv_first_name)
        etOnboardingLastName.setHint(R.string.registration_screen_tv_last_name)
        etOnboardingEmail.setHint(R.string.registration_screen_et_email_address)
        tvDOB.setHint(R.string.registration_screen_et_date_of_birth)
        bPromoSubmit.setText(R.string.registration_screen_btn_confirm)
        tvSkip.setHint(R.string.registration_screen_tv_skip_this_step)
        updateOptionalHints()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Status bar colour is set on each view creation, before the layout is inflated.
        Utils.setStatusBarColor(R.color.menu_item_selector_color_F7, requireActivity())
        return inflater.inflate(R.layout.layout_splash_onboarding, container, false)
    }

    /**
     * Arguments are read before `updateFormFields` because the email, its enabled state and the
     * name prefill all depend on `registrationType`.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            registrationType = it.getInt("registration_type", registrationType)
        }
        applyTypefaces()
        setClickListeners()
        setupGenderSpinner()
        updateFormFields()
    }

    /**
     * Public so the host can call it again; it recomputes visibility and prefill from `Prefs`,
     * `Data` and the listener each time.
     */
    fun updateFormFields() {
        // Show/hide referral code field based on saved flag
        val showPromoFlag = Prefs.with(requireContext()).getInt("show_promo", 1)
        // A missing `"show_promo"` flag defaults to 1, so the referral section shows unless the
        // flag is explicitly set to another value.
        if (showPromoFlag == 1) {
            groupReferralCode.visibility = View.VISIBLE
            etReferralCode.setText(Data.savedReferralCode)
            // The field locks with a tick icon only when the saved code is non-empty and the login
            // response marks referral `applied == 1`. An empty saved code, or `applied` of 0,
            // leaves it editable with no icon.
            if (etReferralCode.text.isNotEmpty() && SplashNewActivity.loginResponseData?.referralData != null
                && SplashNewActivity.loginResponseData.referralData.applied == 1
            ) {
                tvReferralTitle.setText(R.string.registration_screen_tv_referral_code_applied)
                etReferralCode.isEnabled = false
                etReferralCode.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_tick_coupon,
                    0
                )
            } else {
                tvReferralTitle.setText(R.string.registration_screen_tv_do_you_have_a_referral_code)
                etReferralCode.isEnabled = true
                etReferralCode.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
        } else {
            groupReferralCode.visibility = View.GONE
        }

        // Show/hide skip button based on saved flag
        val showSkipFlag = Prefs.with(requireContext()).getInt("show_skip_onboarding", 1)
        // A missing `"show_skip_onboarding"` flag also defaults to visible. This visibility later
        // decides whether name and email are mandatory on submit.
        tvSkip.visibility = if (showSkipFlag == 1) View.VISIBLE else View.GONE

        etOnboardingEmail.setText(listener.getEmail(registrationType))
        // Google registrations get a fixed email, so the field is disabled only for the GOOGLE
        // type.
        etOnboardingEmail.isEnabled = (registrationType != SplashNewActivity.RegisterationType.GOOGLE.kOrdinal)
        // The host's full name is split into first and last parts for the two name fields.
        val names = Utils.splitFullName(listener.getFullName(registrationType))
        etOnboardingName.setText(names.first)
        etOnboardingLastName.setText(names.second)

        // Gender and date-of-birth rows default to hidden (flag 0) and show only when their flag
        // equals 1; the same flags drive the submit checks.
        groupGender.visibility =
            if (Prefs.with(requireContext()).getInt("customer_gender_filter", 0) == 1) View.VISIBLE else View.GONE
        groupDOB.visibility =
            if (Prefs.with(requireContext()).getInt("customer_dob_input", 0) == 1) View.VISIBLE else View.GONE
    }

    /**
     * Also calls `updateOptionalHints`, so the "(optional)" suffixes are present on first display,
     * not only after a configuration change.
     */
    private fun applyTypefaces() {
        tvRegistration.setTypeface(Fonts.defaultTypeface(
            requireContext()
        ), Typeface.BOLD)
        tvReferralTitle.typeface = Fonts.defaultTypeface(
            requireContext()
        )
        etReferralCode.typeface = Fonts.defaultTypeface(requireContext())
        tvEnterPersonalDetails.typeface = Fonts.defaultTypeface(
            requireContext()
        )
        etOnboardingName.typeface = Fonts.defaultTypeface(requireContext())
        etOnboardingLastName.typeface = Fonts.defaultTypeface(requireContext())
        etOnboardingEmail.typeface = Fonts.defaultTypeface(requireContext())
        tvDOB.typeface = Fonts.defaultTypeface(requireContext())
        bPromoSubmit.typeface = Fonts.defaultTypeface(requireContext())
        tvSkip.typeface = Fonts.defaultTypeface(requireContext())
        updateOptionalHints()
    }

    private fun isEmailOptional(): Boolean {
        // Email is required unless `"signup_email_optional"` is 1.
        return Prefs.with(requireContext()).getInt("signup_email_optional", 0) == 1
    }

    private fun isLastNameOptional(): Boolean {
        // Last name is required unless `"signup_last_name_optional"` is 1.
        return Prefs.with(requireContext()).getInt("signup_last_name_optional", 0) == 1
    }

    /**
     * Writes the pick into the shared `calendar` and shows it as yyyy-MM-dd. `Locale.ENGLISH`
     * keeps the digits ASCII whatever the device language; for example, year 1990, month 0 and day
     * 5 gives "1990-01-05", since both the picker and `Calendar.MONTH` count months from 0.
     */
    private val dateSetListener =
        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(myFormat, Locale.ENGLISH)
            tvDOB.text = sdf.format(calendar.time)
        }

    /**
     * Opens on the date currently held in `calendar`, styled with `DatePickerDialogTheme`.
     */
    private fun showDatePicker() {
        val datePickerDialog = DatePickerDialog(
            requireContext(), R.style.DatePickerDialogTheme, dateSetListener,
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        // The upper limit is the current time, so future dates are excluded.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        // The lower limit is 3,154,000,000,000 ms before now, about 36,500 days, so only birth
        // dates within that window can be picked.
        datePickerDialog.datePicker.minDate = (System.currentTimeMillis() - 3154000000000L)
        datePickerDialog.show()
    }

    /**
     * Wires three controls: the DOB text opens the picker, the submit button validates and posts,
     * and skip finishes without posting.
     */
    private fun setClickListeners() {
        tvDOB.setOnClickListener { showDatePicker() }
        bPromoSubmit.setOnClickListener {
            try {
                // With no stored login response the click does nothing; any exception inside is
                // only printed.
                if (!TextUtils.isEmpty(SplashNewActivity.loginResponseStr)) {
                    val lastNameOptional = isLastNameOptional()
                    val emailOptional = isEmailOptional()
                    val fullName = etOnboardingName.text.toString().trim()
                    val lastName = etOnboardingLastName.text.toString().trim()
                    var tempReferralCode = etReferralCode.text.toString().trim()
                    val emailAddress = etOnboardingEmail.text.toString().trim()
                    // Stop the function if name and last name are empty
                    if (tvSkip.visibility != View.VISIBLE && fullName.isEmpty()) {
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.registration_screen_alert_please_enter_first_name)
                        )
                        return@setOnClickListener
                    }
                    if (tvSkip.visibility != View.VISIBLE && lastName.isEmpty() && !lastNameOptional) {
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.registration_screen_alert_please_enter_last_name)
                        )
                        return@setOnClickListener
                    }

                    // Email is required unless it is optional or the step can be skipped
                    if (tvSkip.visibility != View.VISIBLE && emailAddress.isEmpty() && !emailOptional) {
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.registration_screen_alert_please_enter_email)
                        )
                        return@setOnClickListener
                    }
                    // Joins first and last name and trims, so a first name "A" with an empty last
                    // name sends "A".
                    val newFullName = "$fullName $lastName".trim()
                    // Format is checked only for a non-empty email, so an optional, blank email
                    // passes.
                    if (emailAddress.isNotEmpty() && !Utils.isEmailValid(emailAddress)) {
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.registration_screen_alert_invalid_email_error)
                        )
                        return@setOnClickListener
                    }
                    // Position 0 is the placeholder, so with the gender flag on, the user must
                    // pick a real option.
                    if (Prefs.with(requireContext())
                            .getInt("customer_gender_filter", 0) == 1 && spinnerGender.selectedItemPosition == 0
                    ) {
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.registration_screen_alert_please_select_your_gender)
                        )
                        return@setOnClickListener
                    }
                    // With the DOB flag on, an empty date blocks submission; the checks above
                    // still run whether or not skip is visible.
                    if (Prefs.with(requireContext())
                            .getInt("customer_dob_input", 0) == 1 && TextUtils.isEmpty(tvDOB.text.toString().trim())
                    ) {
                        Utils.showToast(
                            requireContext(),
                            getString(R.string.registration_screen_alert_please_select_your_dob)
                        )
                        return@setOnClickListener
                    }
                    // When skip is allowed and name, email and referral code are all blank, submit
                    // behaves exactly like pressing skip.
                    if (tvSkip.visibility == View.VISIBLE && TextUtils.isEmpty(newFullName) && TextUtils.isEmpty(
                            emailAddress
                        )
                        && TextUtils.isEmpty(tempReferralCode)
                    ) {
                        tvSkip.performClick()
                        return@setOnClickListener
                    }
                    // When the saved referral was already applied, the code is cleared so it is
                    // not sent again. The check uses `Data.savedReferralCode`, not the field text.
                    if (!TextUtils.isEmpty(Data.savedReferralCode) && SplashNewActivity.loginResponseData?.referralData != null) {
                        if (SplashNewActivity.loginResponseData.referralData.applied == 1) {
                            tempReferralCode = ""
                        }
                    }
                    // Keyboard hiding and the analytics event run right after the request is
                    // queued, before any response arrives.
                    updateUserProfile(
                        requireActivity(),
                        listener.getAccessToken(),
                        newFullName,
                        emailAddress,
                        tempReferralCode
                    )
                    Utils.hideSoftKeyboard(requireActivity(), etOnboardingName)
                    GAUtils.event("J ", "Referral Signup ", "Submit Click ")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Marks login data as fetched and parses the stored login response with the current `Data`
        // coordinates before telling the host to move on. A failure shows a retry toast instead.
        tvSkip.setOnClickListener {
            try {
                // Set user as logged in with minimal data
                listener.setLoginDataFetched(true)
                JSONParser().parseLoginData(
                    requireContext(),
                    SplashNewActivity.loginResponseStr,
                    SplashNewActivity.loginResponseData,
                    LatLng(Data.latitude, Data.longitude)
                )
                listener.onOnboardingSkipped()
                GAUtils.event("J ", "Referral Signup ", "skip_feedbackClick ")
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showToast(requireContext(), getString(R.string.alert_some_error_occured_try_again))
            }
        }
    }

    /**
     * Builds a fixed list: a placeholder with type 0 at index 0, then male, female and other.
     * Submit logic relies on index 0 being the placeholder.
     */
    private fun setupGenderSpinner() {
        val genders = ArrayList<Gender>()
        genders.add(Gender(0, getString(R.string.registration_screen_tv_select_gender)))
        genders.add(Gender(GenderValues.MALE.type, getString(R.string.registration_screen_tv_male)))
        genders.add(
            Gender(
                GenderValues.FEMALE.type,
                getString(R.string.registration_screen_tv_female)
            )
        )
        genders.add(Gender(GenderValues.OTHER.type, getString(R.string.registration_screen_tv_others)))

        // Create the gender dropdown adapter
        val genderAdapter = GenderDropdownAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item, genders, selectedGender
        )

        spinnerGender.adapter = genderAdapter

        spinnerGender.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Stores the position only; `updateUserProfile` reads the selected item's type
                // directly from the spinner.
                selectedGender = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    /**
     * Appends the bracketed "optional" text to the last-name and email hints when their flags
     * allow blanks; otherwise it uses the plain hints.
     */
    private fun updateOptionalHints() {
        if (isLastNameOptional()) {
            etOnboardingLastName.hint = getString(R.string.registration_screen_tv_last_name) +
                    " " + getString(R.string.registration_screen_tv_optional_bracket)
        } else {
            etOnboardingLastName.hint =
                getString(R.string.registration_screen_tv_last_name)
        }
        if (isEmailOptional()) {
            etOnboardingEmail.hint =
                getString(R.string.registration_screen_et_email_address) +
                        " " + getString(R.string.registration_screen_tv_optional_bracket)
        } else {
            etOnboardingEmail.hint =
                getString(R.string.registration_screen_et_email_address)
        }
    }

    /**
     * When offline, it shows an alert and sends nothing. When online, it shows a loading dialog,
     * builds the form parameters and posts them through `RestClient`, handling the JSON reply in
     * the callback.
     */
    private fun updateUserProfile(
        activity: Activity,
        accessToken: String,
        fullName: String?,
        email: String?,
        referralCode: String?
    ) {
        if (MyApplication.getInstance().isOnline()) {
            DialogPopup.showLoadingDialog(activity, getString(R.string.progress_wheel_loading))
            val params = HashMap<String, String>()
            params["client_id"] = Config.getAutosClientId()
            params["access_token"] = accessToken
            // Both markers are sent as the string "1" on every request from this screen.
            params["is_access_token_new"] = "1"
            params["signup_onboarding"] = "1"
            // Empty name, email or referral values are omitted from the request rather than sent
            // blank.
            if (!TextUtils.isEmpty(fullName)) {
                params["updated_user_name"] = fullName!!
            }
            if (!TextUtils.isEmpty(email)) {
                params["updated_user_email"] = email!!
            }
            if (!TextUtils.isEmpty(referralCode)) {
                params["referral_code"] = referralCode!!
            }
            // Sends the selected `Gender`'s type value, not its spinner position, and only for
            // positions past the placeholder.
            if (spinnerGender.selectedItemPosition > 0) {
                params["gender"] =
                    (spinnerGender.selectedItem as Gender).type.toString()

            }
            if (!TextUtils.isEmpty(tvDOB.text.toString().trim())) {
                params["date_of_birth"] = tvDOB.text.toString().trim()
            }
            // Default parameters are added after the form fields.
            HomeUtil().putDefaultParams(params)
            RestClient.getApiService().updateUserProfile(params, object : Callback<SettleUserDebt?> {
                override fun success(settleUserDebt: SettleUserDebt?, response: Response) {
                    // The raw body bytes are re-read as text and parsed by hand, so the typed
                    // `SettleUserDebt` argument is not used.
                    val result = String((response.body as TypedByteArray).bytes)
                    Log.i(logTag, "updateUserProfile response = $result")
                    // The loading dialog closes before parsing, so every outcome below runs with
                    // it dismissed.
                    DialogPopup.dismissLoadingDialog()
                    try {
                        val jsonObject = JSONObject(result)
                        // When the session-error handler deals with the reply, none of the flag
                        // handling below runs.
                        if (!SplashNewActivity.handleSessionError(activity, jsonObject)) {
                            val flag = jsonObject.getInt("flag")
                            // `ACTION_FAILED` shows the server's error text. `ACTION_COMPLETE`
                            // finishes signup. Any other flag shows a connection-lost alert.
                            if (ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag) {
                                val error = jsonObject.getString("error")
                                Utils.showToast(activity, error)
                            } else if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {
                                val message = jsonObject.optString(
                                    "message", ""
                                )
                                Utils.showToast(activity, message)
                                // Login data is parsed before local user fields are patched, so
                                // the corrections below are applied on top of the parsed data.
                                listener.setLoginDataFetched(true)
                                JSONParser().parseLoginData(
                                    requireContext(),
                                    SplashNewActivity.loginResponseStr,
                                    SplashNewActivity.loginResponseData,
                                    LatLng(Data.latitude, Data.longitude)
                                )
                                // The submitted email is copied into `userData` only when the
                                // server returns `email_correct` 1 and the value sent was
                                // non-empty.
                                if (jsonObject.has("email_correct") && jsonObject.optInt(
                                        "email_correct", 0
                                    ) == 1 && !TextUtils.isEmpty(
                                        email
                                    )
                                ) {
                                    Data.userData.userEmail = email
                                }
                                // The name is copied into `userData` under the same rule, using
                                // `username_correct`.
                                if (jsonObject.has("username_correct") && jsonObject.optInt(
                                        "username_correct", 0
                                    ) == 1 && !TextUtils.isEmpty(
                                        fullName
                                    )
                                ) {
                                    Data.userData.userName = fullName
                                }

                                // A `referral_correct` of 1 marks the referral as applied on the
                                // current user.
                                if (jsonObject.optInt("referral_correct", 0) == 1) {
                                    Data.userData?.setReferralApplied(1)
                                }
                                Utils.trackEvent("Signup Completed")
                                // The host is notified last, after the tracking event and every
                                // local update.
                                listener.onSignupComplete()
                            } else {
                                DialogPopup.alertPopup(
                                    activity,
                                    "",
                                    activity.getString(R.string.alert_connection_lost_please_try_again)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // A malformed or unexpected reply ends in the same connection-lost alert
                        // used for other failures.
                        e.printStackTrace()
                        DialogPopup.alertPopup(
                            activity,
                            "",
                            activity.getString(R.string.alert_connection_lost_please_try_again)
                        )
                        DialogPopup.dismissLoadingDialog()
                    }
                }

                // Network or HTTP errors are logged, the dialog is closed and a retry alert is
                // shown; `listener` is not called.
                override fun failure(error: RetrofitError) {
                    Log.e(logTag, "updateUserProfile error=$error")
                    DialogPopup.dismissLoadingDialog()
                    DialogPopup.alertPopup(
                        activity,
                        "",
                        activity.getString(R.string.alert_connection_lost_please_try_again)
                    )
                }
            })
        } else {
            // When offline, no dialog is shown and nothing is sent; the user sees the
            // connection-lost description instead.
            DialogPopup.alertPopup(
                activity,
                "",
                activity.getString(R.string.alert_connection_lost_desc)
            )
        }
    }
}

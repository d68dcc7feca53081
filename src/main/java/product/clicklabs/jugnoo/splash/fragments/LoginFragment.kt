/*
 * Runs the login screen of the splash flow. It fills in the phone field and country code from the
 * host and saved preferences, and shows or hides the phone, Facebook, Google and terms controls by
 * splash state and preference flags. Every login choice goes back to the host through
 * InteractionListener. A phone login passes through validatePhoneAndProceed, then a full-screen
 * disclosure dialog, then proceedWithLogin, which picks the host call from the login_channel
 * preference. Long presses on three debug images, tracked in debugTap1, debugTap2 and debugStage,
 * open a password dialog that leads to DebugOptionsActivity.
 */
package product.clicklabs.jugnoo.splash.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.country.picker.Country
import com.country.picker.CountryPicker
import com.country.picker.OnCountryPickerListener
import com.mimevo.analytics.GAUtils
import kotlinx.android.synthetic.main.layout_splash_login_signup_new.*
import product.clicklabs.jugnoo.DebugOptionsActivity
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.utils.ASSL
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils

class LoginFragment : BaseFragment(), OnCountryPickerListener<Country> {

    /**
     * Set in onAttach from the host activity, so every use after attach can assume it is there.
     */
    private lateinit var listener: InteractionListener
    /**
     * Set by a long press on imageViewDebug1 and cleared by checkDebugUnlock or resetDebugFlags.
     */
    private var debugTap1 = false
    private var debugTap2 = false
    /**
     * 0 while locked and 1 once both of the first two debug images have been long-pressed. Only
     * stage 1 lets the third image open the password dialog.
     */
    private var debugStage = 0
    private val tag = LoginFragment::class.java.simpleName


    companion object {
        fun newInstance(): LoginFragment {
            return LoginFragment().apply { arguments = Bundle() }
        }
    }

    /**
     * Callbacks the host activity must supply. The fragment reads state and the last phone number
     * through them and hands off every login path instead of logging in itself.
     */
    interface InteractionListener {
        fun getLastPhoneNumber(): String
        fun showPhoneEntry(previousLoginPhone: String)
        fun startPhoneLogin(activity: Activity, phoneNumber: String?, countryCode: String?)
        fun getSplashState(): SplashNewActivity.State
        fun onFacebookLogin()
        fun onGoogleLogin()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at once with IllegalStateException if the host does not implement
        // InteractionListener, so a wrong host shows up on attach rather than on the first button
        // press.
        listener = context as? InteractionListener
            ?: throw IllegalStateException("context not implementing LoginFragment.InteractionListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Utils.setStatusBarColor(R.color.login_status_bar_color, requireActivity())
        return inflater.inflate(R.layout.layout_splash_login_signup_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clears any half-finished debug sequence, so a recreated view always starts locked.
        resetDebugFlags()
        applyFonts()
        setupListeners()

        // Runs before the checked-change listener below is set, so the cbTerms.isChecked value set
        // here does not change the button alpha on this first pass. Later public calls to
        // updateForState do change it.
        updateForState(listener.getSplashState())

        cbTerms.setOnCheckedChangeListener { _, isChecked ->
            Log.debug("isChecked", cbTerms.isChecked.toString())
            // Only the look changes. The button stays clickable, and validatePhoneAndProceed
            // checks the terms box again.
            if (isChecked) {
                bLoginPhoneNumber.alpha = 1.0f
            } else {
                bLoginPhoneNumber.alpha = 0.8f
            }
        }
    }

    private fun applyFonts() {
        tvStartRideWithJugnoo.setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        tvCountryCode.typeface = Fonts.defaultTypeface(requireContext())
        editTextPhoneNumber.typeface = Fonts.defaultTypeface(requireContext())
        bLoginPhoneNumber.typeface = Fonts.defaultTypeface(requireContext())
        textViewLoginOr.typeface = Fonts.defaultTypeface(requireContext())
        tvFacebook.typeface = Fonts.defaultTypeface(requireContext())
        tvGoogle.typeface = Fonts.defaultTypeface(requireContext())
        tvSTerms.typeface = Fonts.defaultTypeface(requireContext())
    }

    @SuppressLint("StringFormatInvalid")
    private fun setupListeners() {
        // Tapping the code shows the picker, and onSelectCountry writes the chosen dial code back
        // into tvCountryCode.
        tvCountryCode.setOnClickListener { getCountryPicker().showDialog(childFragmentManager) }

        bLoginPhoneNumber.setOnClickListener { validatePhoneAndProceed() }

        tvFacebook.setOnClickListener {
            // The checkbox blocks social login only when the show_terms_checkbox preference is 1.
            // Otherwise the host is called straight away.
            if (isTermsRequired() && !cbTerms.isChecked) {
                Utils.showToastWithDuration(requireContext(),
                    resources.getString(R.string.login_screen_alert_accept_term_condition_for_proceeding),
                    1)
            } else {
                listener.onFacebookLogin()
                GAUtils.event("J ", "Login ", "Facebook Click ")
            }
        }

        tvGoogle.setOnClickListener {
            if (isTermsRequired() && !cbTerms.isChecked) {
                Utils.showToastWithDuration(requireContext(),
                    resources.getString(R.string.login_screen_alert_accept_term_condition_for_proceeding),
                    1)
            } else {
                listener.onGoogleLogin()
                GAUtils.event("J ", "Login ", "Google Click ")
            }
        }

        setupTermsText()

        // Runs after the click has toggled the box, so the terms dialog opens only when the user
        // has just ticked it, not when unticking.
        cbTerms.setOnClickListener {
            if (cbTerms.isChecked) {
                DialogPopup.showTermsDialog(requireContext())
            }
        }

        // A short tap on any debug image just hides the keyboard. The long-click handlers return
        // false, so Android can still run this click when the long press is released.
        imageViewDebug1.setOnClickListener(phoneFocusListener)
        imageViewDebug2.setOnClickListener(phoneFocusListener)
        imageViewDebug3.setOnClickListener(phoneFocusListener)

        // Images 1 and 2 may be long-pressed in either order. The second press to land makes
        // checkDebugUnlock move to stage 1.
        imageViewDebug1.setOnLongClickListener { debugTap1 = true; checkDebugUnlock(); false }
        imageViewDebug2.setOnLongClickListener { debugTap2 = true; checkDebugUnlock(); false }
        // Does nothing unless stage 1 has been reached. Opening the dialog also resets all flags,
        // so each unlock needs the full sequence again.
        imageViewDebug3.setOnLongClickListener {
            if (debugStage == 1) {
                showDebugPasswordDialog(requireActivity())
                resetDebugFlags()
            }
            false
        }

        editTextPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable) {
                // setText inside afterTextChanged fires this watcher again, so zeros are stripped
                // one at a time until none lead. For example "007" becomes "07", then "7", with a
                // toast each pass. A lone "0" becomes empty.
                if (s.toString().startsWith("0")) {
                    if (s.length > 1) {
                        editTextPhoneNumber.setText(s.toString().substring(1))
                    } else {
                        editTextPhoneNumber.setText("")
                    }
                    Utils.showToast(requireContext(),
                        getString(R.string.login_screen_alert_number_should_not_start_with_zero))
                }
            }
        })
    }

    /**
     * Public so the host can refresh the screen when the splash state changes. It resets the
     * country code, clears any error and refills the number each time, so text the user typed is
     * replaced.
     */
    fun updateForState(state: SplashNewActivity.State) {
        tvCountryCode.text = Utils.getDefaultCountryCode(requireContext())
        editTextPhoneNumber.error = null
        editTextPhoneNumber.setText(Utils.retrievePhoneNumberTenChars(listener.getLastPhoneNumber(),
            Utils.getDefaultCountryCode(requireContext())))

        // Falls back to preferences only when the host's last number gives nothing. A saved number
        // is used with its saved country code. Without one, the default_sub_country_code
        // preference fills the field.
        if (editTextPhoneNumber.text.isEmpty()) {
            val lastPhoneNumberSaved = Prefs.with(requireContext()).getString("last_phone_number_saved", "")
            val countryCode = Prefs.with(requireContext()).getString("last_country_code_saved", "")
            editTextPhoneNumber.setText(if (lastPhoneNumberSaved.isNotEmpty())
                Utils.retrievePhoneNumberTenChars(lastPhoneNumberSaved, countryCode)
            else
                Prefs.with(requireContext()).getString("default_sub_country_code", ""))
            // Puts the cursor after the filled-in text so typing goes on from the end.
            editTextPhoneNumber.setSelection(editTextPhoneNumber.text.length)
            // The saved country code replaces the default only when one was stored.
            if (countryCode.isNotEmpty()) tvCountryCode.text = countryCode
        }

        when (state) {
            // In the confirm-number state the phone field is always shown, and the social, OR and
            // terms rows are hidden whatever the preferences say.
            SplashNewActivity.State.SPLASH_LOGIN_PHONE_NO -> {
                tvStartRideWithJugnoo.setText(R.string.login_screen_tv_confirm_your_mobile_number)
                groupEditTextPhoneNumber.visibility = View.VISIBLE
                bLoginPhoneNumber.text = getString(R.string.login_screen_btn_continue).toUpperCase()
                tvFacebook.visibility = View.GONE
                tvGoogle.visibility = View.GONE
                groupOR.visibility = View.GONE
                llSTerms.visibility = View.GONE
            }
            else -> {
                tvStartRideWithJugnoo.text = getString(R.string.start_ride_with_format,
                    getString(com.razorpay.R.string.app_name))
                // With login_channel 1 the number is typed here. Otherwise the field is hidden and
                // the button only leads on to phone entry through proceedWithLogin.
                if (Prefs.with(requireContext()).getInt("login_channel", 0) == 1) {
                    groupEditTextPhoneNumber.visibility = View.VISIBLE
                    bLoginPhoneNumber.text = getString(R.string.login_screen_btn_continue).toUpperCase()
                } else {
                    groupEditTextPhoneNumber.visibility = View.GONE
                    bLoginPhoneNumber.text = getString(R.string.login_screen_tv_continue_with_mobile_number)
                }
                tvFacebook.visibility = if (Prefs.with(requireContext()).getInt("show_facebook_login", 1) == 1) View.VISIBLE else View.GONE
                tvGoogle.visibility = if (Prefs.with(requireContext()).getInt("show_google_login", 1) == 1) View.VISIBLE else View.GONE
                // The OR divider is shown only if at least one social button is visible.
                groupOR.visibility = if (tvFacebook.visibility == View.GONE && tvGoogle.visibility == View.GONE) View.GONE else View.VISIBLE
                llSTerms.visibility = if (Prefs.with(requireContext()).getInt("show_terms", 1) == 1) View.VISIBLE else View.GONE
                cbTerms.visibility = if (isTermsRequired()) View.VISIBLE else View.GONE
                // When no checkbox is required the box counts as accepted, so the terms checks in
                // the click handlers pass.
                cbTerms.isChecked = !isTermsRequired()
            }
        }
    }

    private fun getCountryCode(): String = tvCountryCode.text.toString()

    /**
     * Built on first use, since requireContext throws before the fragment is attached. The builder
     * registers this fragment as the selection listener.
     */
    private val countryPickerLazy: Lazy<CountryPicker> = lazy {
        CountryPicker.Builder().with(requireContext()).listener(this).build()
    }

    private fun getCountryPicker(): CountryPicker = countryPickerLazy.value

    override fun onSelectCountry(country: Country?) {
        // A null selection leaves the current code unchanged.
        country?.let { tvCountryCode.text = it.dialCode }
    }

    /**
     * Read on every call, so a preference change takes effect on the next click without rebuilding
     * the view.
     */
    private fun isTermsRequired(): Boolean = Prefs.with(requireContext()).getInt("show_terms_checkbox", 0) == 1

    private fun setupTermsText() {
        val termsSpan = SpannableString(resources.getString(R.string.login_screen_tv_splash_terms_second))
        // Only the second string is clickable. It opens the terms_of_use_url preference, or the
        // string resource if none is stored. Failures such as no app to handle the link are caught
        // and printed, not thrown.
        termsSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
                        Prefs.with(requireContext()).getString("terms_of_use_url", getString(R.string.terms_of_use_url))
                    )))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 0, resources.getString(R.string.login_screen_tv_splash_terms_second).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Cleared first because this runs on each setupListeners call and append would otherwise
        // add the text again.
        tvSTerms.text = ""
        tvSTerms.append(resources.getString(R.string.login_screen_tv_splash_terms) + " ")
        tvSTerms.append(termsSpan)
        // Without LinkMovementMethod the TextView ignores taps on the ClickableSpan.
        tvSTerms.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun validatePhoneAndProceed() {
        // Checks run in order and stop at the first failure: country code, then an empty number,
        // then a bad number, then terms.
        val phoneStr = editTextPhoneNumber.text.toString().trim()
        // The number is checked only when its field is visible. A hidden field lets an empty
        // number pass, and proceedWithLogin then ignores it for channels other than 1.
        val phoneShown = groupEditTextPhoneNumber.visibility == View.VISIBLE
        when {
            TextUtils.isEmpty(getCountryCode()) -> Utils.showToast(requireContext(),
                getString(R.string.login_screen_alert_please_select_country_code))
            phoneShown && phoneStr.isEmpty() -> {
                editTextPhoneNumber.requestFocus()
                editTextPhoneNumber.error = resources.getString(R.string.login_screen_alert_login_phone_empty_error)
            }
            phoneShown && !Utils.isValidPhoneNumber(phoneStr) -> {
                editTextPhoneNumber.requestFocus()
                editTextPhoneNumber.error = resources.getString(R.string.login_screen_alert_invalid_phone_error)
            }
            isTermsRequired() && !cbTerms.isChecked -> Utils.showToastWithDuration(requireContext(),
                resources.getString(R.string.login_screen_alert_accept_term_condition_for_proceeding),
                1)
            else -> {
                // The country code is joined to the number with no separator. The login itself
                // waits for the user to accept the disclosure dialog.
                val fullPhone = getCountryCode() + Utils.retrievePhoneNumberTenChars(phoneStr, getCountryCode())
                Utils.hideSoftKeyboard(requireActivity(), editTextPhoneNumber)
                showPermissionDisclosure(fullPhone)
            }
        }
    }

    private val phoneFocusListener = View.OnClickListener {
        Utils.hideSoftKeyboard(requireActivity(), editTextPhoneNumber)
    }

    /**
     * Returns the debug sequence to the locked state.
     */
    private fun resetDebugFlags() { debugTap1 = false; debugTap2 = false; debugStage = 0 }

    private fun checkDebugUnlock() {
        if (debugTap1 && debugTap2) {
            debugStage = 1
            // The background flashes to the pressed colour for 200 ms as a sign that stage 1 is
            // reached. Both tap flags are then cleared, and only debugStage remains set.
            scrollRoot.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.theme_color_pressed))
            Handler().postDelayed({ scrollRoot.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.menu_item_selector_color_F7)) }, 200)
            debugTap1 = false; debugTap2 = false
        }
    }

    private fun showDebugPasswordDialog(activity: android.app.Activity) {
        try {
            val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
            dialog.setContentView(R.layout.dialog_edittext_confirm)
            val layout = dialog.findViewById<RelativeLayout>(R.id.rv)
            // The layout is passed to ASSL with these fixed numbers before any views are styled.
            ASSL(activity, layout, 1134, 720, true)
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialog.setCancelable(true); dialog.setCanceledOnTouchOutside(true)
            val textHead = dialog.findViewById<TextView>(R.id.textHead)
            textHead.setTypeface(Fonts.headingTypeface(activity), Typeface.BOLD)
            val textMessage = dialog.findViewById<TextView>(R.id.textMessage)
            textMessage.typeface = Fonts.messageTypeface(activity)
            val etCode = dialog.findViewById<EditText>(R.id.etCode)
            etCode.typeface = Fonts.defaultTypeface(activity)
            textHead.setText(R.string.login_screen_alert_confirm_debug_password)
            textMessage.setText(R.string.login_screen_alert_please_enter_password_to_continue)
            // The heading and message texts are set but then hidden, so only the code field and
            // button show.
            textHead.visibility = View.GONE; textMessage.visibility = View.GONE
            val btnConfirm = dialog.findViewById<Button>(R.id.btnConfirm)
            btnConfirm.typeface = Fonts.headingTypeface(activity)
            btnConfirm.setOnClickListener {
                // Trims every character up to and including a space, not just whitespace.
                val code = etCode.text.toString().trim { it <= ' ' }
                if ("" == code) { etCode.requestFocus(); etCode.error = getString(R.string.login_screen_alert_code_cant_be_empty) }
                else if (Config.getDebugPassword().equals(code, ignoreCase = true)) {
                    dialog.dismiss()
                    activity.startActivity(Intent(activity, DebugOptionsActivity::class.java))
                    activity.overridePendingTransition(R.anim.right_in, R.anim.right_out)
                } else { etCode.requestFocus(); etCode.error = getString(R.string.login_screen_alert_code_not_matched) }
            }
            // Done on the keyboard acts like the button. The listener returns true for every
            // action, so other IME actions are consumed with no effect.
            etCode.setOnEditorActionListener { _, actionId, _ ->
                if ((actionId and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) btnConfirm.performClick()
                true
            }
            // This empty listener takes taps on the inner content so they do not reach the outer
            // layout, which dismisses the dialog when tapped.
            dialog.findViewById<LinearLayout>(R.id.rl1).setOnClickListener { }
            layout.setOnClickListener { dialog.dismiss() }
            dialog.show()
            // The keyboard is requested 100 ms after show, once the dialog window exists.
            Handler().postDelayed({ Utils.showSoftKeyboard(requireActivity(), etCode) }, 100)
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * A full-screen dialog that the back key and outside taps cannot close. The login goes on only
     * through Ok, and Cancel just closes it, leaving the user on this screen.
     */
    private fun showPermissionDisclosure(phoneNumber: String) {

        val dialog = Dialog(requireActivity(), R.style.CustomDialogTheme)
        dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
        dialog.setContentView(R.layout.dialog_location_permission_disclosure)
        dialog.window!!.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val tvTitle = dialog.findViewById<TextView>(R.id.tvTitle)
        // Fonts use the nullable activity property here, while the dialog itself is built from
        // requireActivity.
        tvTitle.setTypeface(Fonts.defaultTypeface(activity), Typeface.BOLD)
        dialog.findViewById<TextView>(R.id.textMessage).typeface = Fonts.defaultTypeface(activity)
        // textPerm3 only gets a typeface. Its text is not set in this method.
        dialog.findViewById<TextView>(R.id.textPerm2).typeface = Fonts.defaultTypeface(activity)
        dialog.findViewById<TextView>(R.id.textPerm3).typeface = Fonts.defaultTypeface(activity)
        dialog.findViewById<TextView>(R.id.textPerm4).typeface = Fonts.defaultTypeface(activity)
        dialog.findViewById<TextView>(R.id.textPerm5).typeface = Fonts.defaultTypeface(activity)
        dialog.findViewById<TextView>(R.id.textPerm6).typeface = Fonts.defaultTypeface(activity)
        dialog.findViewById<TextView>(R.id.textPerm7).typeface = Fonts.defaultTypeface(activity)

        val textPerm8 = dialog.findViewById<TextView>(R.id.textPerm8)
        textPerm8.typeface = Fonts.defaultTypeface(activity)

        // Primary account sentence: app name, what it collects, the primary account info and the features it enables
        val appNameShort = getString(R.string.app_name_short)
        // Each row starts with a bold label from makeBold, and plain text is appended after it.
        textPerm8.text = makeBold(appNameShort)
        textPerm8.append(" ")
        textPerm8.append(getString(R.string.login_screen_dialog_tv_app_collects))
        textPerm8.append(" ")
        textPerm8.append(makeBold(getString(R.string.login_screen_dialog_tv_primary_account_info)))
        textPerm8.append(" ")
        textPerm8.append(getString(R.string.login_screen_dialog_tv_to_enable_these_below_features))

        // Phone number
        dialog.findViewById<TextView>(R.id.textPerm2).apply {
            text = makeBold(getString(R.string.login_screen_tv_phone_number_full))
            append(" ")
            append(getString(R.string.login_screen_dialog_tv_phone_number_used_for_info))
        }

        // SMS
        dialog.findViewById<TextView>(R.id.textPerm4).apply {
            text = makeBold(getString(R.string.login_screen_dialog_tv_sms))
            append(" ")
            append(getString(R.string.login_screen_dialog_tv_sms_used_for_info))
        }

        // Contacts
        dialog.findViewById<TextView>(R.id.textPerm5).apply {
            text = makeBold(getString(R.string.primary_account_disclosure_screen_tv_contacts))
            append(": ")
            // The short app name is passed as a format argument into the contacts text.
            append(getString(R.string.login_screen_dialog_tv_contacts_used_for_info, getString(R.string.app_name_short)))
        }
        // Device ID
        dialog.findViewById<TextView>(R.id.textPerm6).apply {
            text = makeBold(getString(R.string.login_screen_dialog_tv_device_id))
            append(" ")
            append(getString(R.string.login_screen_dialog_tv_device_id_used_for_info))
        }
        // Files
        dialog.findViewById<TextView>(R.id.textPerm7).apply {
            text = makeBold(getString(R.string.login_screen_dialog_tv_files))
            append(": ")
            append(getString(R.string.primary_account_disclosure_screen_tv_image_usage, getString(R.string.app_name_short)))
        }

        val btnOk = dialog.findViewById<Button>(R.id.btnOk)
        btnOk.setTypeface(Fonts.defaultTypeface(activity), Typeface.BOLD)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        btnCancel.typeface = Fonts.defaultTypeface(activity)

        btnOk.setOnClickListener {
            dialog.dismiss()
            // Dismissed before proceedWithLogin, so the dialog is closed before the host moves to
            // the next step.
            proceedWithLogin(phoneNumber)

        }

        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()

    }

    // Helper to make text bold
    private fun makeBold(text: String): SpannableStringBuilder {
        return SpannableStringBuilder(text).apply {
            // The span covers the whole text with exclusive ends, so text appended after it by the
            // callers stays normal weight.
            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Uses login_channel again, like updateForState. Channel 1 starts login with the full number
     * and the country code, and any other value returns to phone entry with an empty previous
     * number, ignoring phoneNumber.
     */
    private fun proceedWithLogin(phoneNumber: String) {
        if (Prefs.with(requireContext()).getInt("login_channel", 0) == 1) {
            listener.startPhoneLogin(requireActivity(), phoneNumber, getCountryCode())
        } else {
            listener.showPhoneEntry("")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Provides Android UI and data helpers as one singleton, most of them independent. Picking an
 * emergency contact is the one multi-step path: fetchContactDetails reads a number and name from a
 * contact URI, parsePhoneNumber normalizes the number, and dialogConfirmEmergencyContact asks the
 * user to confirm it. The result callback fires only after the dialog's OK check passes. Shared
 * state is the global DialogPopup.dialog slot, a lazily created PhoneNumberUtil, and a cached
 * currency symbol. The remaining helpers adjust windows, margins and padding, read a JSON map from
 * a raw resource, shorten addresses, estimate walking time and read the automatic-time setting.
 */
package product.clicklabs.jugnoo.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.country.picker.Country
import com.country.picker.CountryPicker
import com.country.picker.OnCountryPickerListener
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber
import kotlin.math.ceil
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.emergency.models.ContactBean
import product.customer.alfa.R

object UtilsKt {

    /**
     * Shows a full-screen translucent dialog prefilled from contactBean and mutates that same bean
     * when the user picks a country. result runs only from OK, after a non-empty country code and
     * a non-blank number are checked. The whole build sits in a try, so any exception is printed
     * and the dialog is not shown.
     */
    private fun dialogConfirmEmergencyContact(
        activity: FragmentActivity,
        title: String,
        positiveText: String,
        message: String,
        cancellable: Boolean,
        contactBean: ContactBean?,
        result: (ContactBean?) -> Unit
    ) {
        try {
            // DialogPopup.dialog is a shared slot, so the popup it currently holds is dismissed
            // before the reference is overwritten and lost.
            DialogPopup.dismissAlertPopup()
            DialogPopup.dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
            DialogPopup.dialog.window?.attributes?.windowAnimations = R.style.Animations_LoadingDialogFade
            DialogPopup.dialog.setContentView(R.layout.dialog_confirm_emergency_contact)
            val relative = DialogPopup.dialog.findViewById<RelativeLayout>(R.id.rv)
            ASSL(activity, relative, 1134, 720, false)
            DialogPopup.dialog.window?.attributes?.dimAmount = 0.6f
            DialogPopup.dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            DialogPopup.dialog.setCancelable(cancellable)
            DialogPopup.dialog.setCanceledOnTouchOutside(cancellable)

            val textHead = DialogPopup.dialog.findViewById<TextView>(R.id.textHead)
            textHead?.typeface = Fonts.titleTypeface(activity)
            val textMessage = DialogPopup.dialog.findViewById<TextView>(R.id.textMessage)
            textMessage?.typeface = Fonts.bodyTypeface(activity)

            val llCountryCode = DialogPopup.dialog.findViewById<LinearLayout>(R.id.llCountryCode)
            val tvCountryCode = DialogPopup.dialog.findViewById<TextView>(R.id.tvCountryCode)
            val editTextPhoneNumber =
                DialogPopup.dialog.findViewById<MaterialTextView>(R.id.editTextPhoneNumber)
            editTextPhoneNumber?.typeface = Fonts.titleTypeface(activity)

            val countryPicker = CountryPicker.Builder().with(activity)
                .listener(object : OnCountryPickerListener<Country> {
                    override fun onSelectCountry(country: Country?) {
                        tvCountryCode?.text = country?.dialCode
                        tvCountryCode?.setCompoundDrawablesWithIntrinsicBounds(country?.flag!!, 0, 0, 0)
                        contactBean?.countryCode = country?.dialCode
                        contactBean?.country = country
                    }
                }).build()

            // The country code can only be changed when there is more than one country to pick
            if ((countryPicker?.allCountries?.size ?: 0) > 1) {
                llCountryCode?.isEnabled = true
                tvCountryCode?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, R.drawable.ic_arrow_down_vector_otp, 0
                )
            } else {
                llCountryCode?.isEnabled = false
                tvCountryCode?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
            llCountryCode?.setOnClickListener {
                countryPicker?.showDialog(activity.supportFragmentManager)
            }

            // Uses the bean's own code when present, otherwise the default from
            // Utils.getCountryCode.
            tvCountryCode?.text = if (!TextUtils.isEmpty(contactBean?.countryCode)) {
                contactBean?.countryCode
            } else {
                Utils.getCountryCode(activity)
            }
            // Writes the displayed code back, so the bean carries it even when it came from the
            // default, and resolves the matching Country from that dial code.
            contactBean?.countryCode = tvCountryCode?.text.toString()
            contactBean?.country = CountryPicker.getCountryByDialCode(tvCountryCode?.text.toString())
            tvCountryCode?.setCompoundDrawablesWithIntrinsicBounds(contactBean?.country?.flag!!, 0, 0, 0)
            editTextPhoneNumber?.text = contactBean?.phoneNo

            textMessage?.movementMethod = LinkMovementMethod.getInstance()
            textMessage?.maxHeight = (ASSL.yScale() * 800.0f).toInt()
            textHead?.text = title
            textMessage?.text = message

            val btnOk = DialogPopup.dialog.findViewById<Button>(R.id.btnOk)
            btnOk?.typeface = Fonts.titleTypeface(activity)
            btnOk?.text = positiveText
            val close = DialogPopup.dialog.findViewById<ImageView>(R.id.close)

            // Validation runs in order, country code before number, and each failure shows a toast
            // and keeps the dialog open.
            btnOk?.setOnClickListener {
                if (tvCountryCode?.text.toString().isEmpty()) {
                    Utils.showToast(
                        activity,
                        activity.resources.getString(R.string.emergency_contacts_screen_alert_please_select_country_code)
                    )
                    return@setOnClickListener
                }
                // trim { it <= ' ' } strips spaces and control characters, so a whitespace-only
                // number is rejected.
                if (editTextPhoneNumber?.text.toString().trim { it <= ' ' }.isEmpty()) {
                    Utils.showToast(
                        activity,
                        activity.resources.getString(R.string.referrals_screen_alert_please_enter_phone_number)
                    )
                    return@setOnClickListener
                }
                // Passes the same bean instance the picker may have changed, and passes null if
                // the dialog was opened with no bean.
                result(contactBean)
                DialogPopup.dialog.dismiss()
            }
            // Close never calls result. It only dismisses and clears the bean's selected flag.
            close?.setOnClickListener {
                DialogPopup.dialog.dismiss()
                contactBean?.selected = false
            }
            // Taps on the outer layout dismiss only when cancellable. fetchContactDetails always
            // passes false.
            relative?.setOnClickListener {
                if (cancellable) {
                    DialogPopup.dialog.dismiss()
                }
            }
            // Consumes clicks so they don't reach the outer layout
            DialogPopup.dialog.findViewById<View>(R.id.linearLayoutInner).setOnClickListener { }
            DialogPopup.dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the first row's Phone.NUMBER and Phone.DISPLAY_NAME columns, so uri must point at a
     * phone data row. After the user confirms, the callback gets the normalized number, the
     * possibly edited bean and the display name.
     */
    @JvmStatic
    fun fetchContactDetails(
        uri: Uri,
        activity: FragmentActivity,
        dialogTitle: String,
        positiveText: String,
        result: (
            phoneNumber: String, bean: ContactBean?, contactName: String
        ) -> Unit
    ) {
        try {
            val cursor = activity.contentResolver.query(
                uri,
                null,
                null,
                null,
                null
            )

            if (cursor != null) {
                cursor.moveToFirst()
                var phone: String
                val idx = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                )
                phone = cursor.getString(idx)

                val contactName: String =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))

                // Strips spaces, one leading zero and any detected dial code before the number is
                // prefilled.
                val phoneNumberData = parsePhoneNumber(activity, phone)
                phone = phoneNumberData.phoneNo

                dialogConfirmEmergencyContact(
                    activity = activity,
                    title = dialogTitle,
                    positiveText = positiveText.ifEmpty {
                        activity.resources.getString(
                            R.string.emergency_contacts_screen_dialog_btn_add
                        )
                    },
                    message = "",
                    cancellable = false,
                    contactBean = ContactBean(
                        contactName,
                        phone,
                        phoneNumberData.countryCode,
                        "",
                        ContactBean.ContactBeanViewType.CONTACT,
                        null,
                        null
                    )
                ) {
                    result(
                        phone,
                        it,
                        contactName
                    )
                }
                // dialog.show() does not block, so the cursor is closed right after the dialog
                // appears, not after the user answers.
                cursor.close()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * FLAG_TRANSLUCENT_STATUS is cleared because the system ignores statusBarColor while it is
     * set. The assignment replaces any earlier systemUiVisibility flags: content is laid out under
     * the status bar, and the status bar icons become dark.
     */
    @JvmStatic
    fun makeStatusBarTransparent(activity: Activity) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * Parses the whole raw resource as a flat JSON object of string values. The reader is closed
     * by use even if parsing throws.
     */
    @JvmStatic
    fun readJsonMap(jsonFileResId: Int): HashMap<String, String>? {
        val gsonIgnoreNulls = Gson()
        return MyApplication.getInstance().resources.openRawResource(jsonFileResId)
            .bufferedReader().use {
                val type = object : TypeToken<HashMap<String, String>>() {}.type
                gsonIgnoreNulls.fromJson<HashMap<String, String>>(it, type)
            }
    }

    /**
     * Throws ClassCastException if the view's params are not MarginLayoutParams, and resets the
     * left, right and bottom margins to 0.
     */
    @JvmStatic
    fun setMarginTop(view: View, marginTop: Int) {
        val menuLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

        menuLayoutParams.setMargins(0, marginTop, 0, 0)
        view.layoutParams = menuLayoutParams
    }

    /**
     * Keeps the relative start/end padding, so right-to-left layouts are preserved, along with the
     * bottom padding.
     */
    @JvmStatic
    fun setPaddingTop(view: View, paddingTop: Int) {
        view.setPaddingRelative(
            view.paddingStart, paddingTop, view.paddingEnd, view.paddingBottom
        )
    }

    /**
     * Created on the first parse and reused afterwards.
     */
    private var phoneNumberUtil: PhoneNumberUtil? = null

    /**
     * Returns empty codes unless the cleaned string starts with "+" and parses. For example, "+91
     * 98765 43210" becomes "+919876543210", which parses to country code 91, region "IN" and dial
     * code "+91". The string and "+91" are then handed to Utils.retrievePhoneNumberTenChars.
     */
    @JvmStatic
    fun parsePhoneNumber(context: Context, number: String): CountryCodePhoneNo {
        if (phoneNumberUtil == null) {
            phoneNumberUtil = PhoneNumberUtil.createInstance(context)
        }
        var phoneStr = number.replace(" ", "")
        // Only one zero is removed. "09876543210" becomes "9876543210", and "0044…" becomes
        // "044…", which has no "+" and takes the no-code branch.
        if (phoneStr.startsWith("0")) {
            phoneStr = phoneStr.replaceFirst("0", "")
        }

        if (phoneStr.startsWith("+")) {
            var phoneNumber: Phonenumber.PhoneNumber? = null
            try {
                // With a null default region, only numbers in international "+" form can parse. A
                // failure is logged and leaves phoneNumber null.
                phoneNumber = phoneNumberUtil?.parse(phoneStr, null)
            } catch (e: NumberParseException) {
                Log.e("PhoneNumberUtil", "error during parsing a number $phoneStr")
            }
            return if (phoneNumber == null) {
                val countryCode = ""
                val dialCode = ""
                val phoneNumberWithoutCode = Utils.retrievePhoneNumberTenChars(phoneStr, "")
                CountryCodePhoneNo(
                    countryCode, dialCode, phoneNumberWithoutCode
                )
            } else {
                val countryCode = phoneNumberUtil?.getRegionCodeForCountryCode(phoneNumber.countryCode) ?: ""
                val dialCode = "+" + phoneNumber.countryCode
                val phoneStrWithoutCode = Utils.retrievePhoneNumberTenChars(phoneStr, dialCode)
                CountryCodePhoneNo(
                    dialCode, countryCode, phoneStrWithoutCode
                )
            }
        } else {
            val countryCode = ""
            val dialCode = ""
            val phoneNumber = Utils.retrievePhoneNumberTenChars(phoneStr, "")
            return CountryCodePhoneNo(
                countryCode,
                dialCode,
                phoneNumber
            )
        }
    }

    /**
     * Caches the symbol per currency code, so Utils.getCurrencySymbol runs again only when
     * Data.autoData.currency changes.
     */
    private var currencySymbol = ""
    private var currencyCode = ""
    /**
     * Prefixes the receiver with the symbol and no space between them, so "120" becomes symbol +
     * "120".
     */
    fun String.formatWithCurrency(context: Context): String {
        return try {
            if (currencySymbol.isNotEmpty() && currencyCode == Data.autoData.currency) {
                "$currencySymbol$this"
            } else {
                currencySymbol = Utils.getCurrencySymbol(Data.autoData.currency)
                currencyCode = Data.autoData.currency
                "$currencySymbol$this"
            }
        } catch (e: Exception) {
            Utils.getCurrencySymbol(context.getString(R.string.default_currency))
        }
    }

    /**
     * Keeps the first comma-separated part and adds the second only while the first is under 20
     * characters. For example, "12 Main St, Springfield, IL" gives "12 Main St, Springfield",
     * while a first part of 20 or more characters is returned alone.
     */
    fun shortenAddress(address: String): String {
        val add = address
        val addArr = add.split(",")
        val sb = StringBuilder()
        if (addArr.isNotEmpty()) {
            sb.append(addArr[0].trim())
        }
        if (sb.length < 20) {
            if (sb.isNotEmpty()) {
                sb.append(", ")
            }
            if (addArr.size > 1) {
                sb.append(addArr[1].trim())
            }
        }
        return sb.toString()
    }

    /**
     * Treats the distance as meters, scales it by 1.4 and divides by the speed converted from km/h
     * to m/s, then rounds the minutes up. For example, 1000 m becomes 1400 m; at 5 km/h (1.389
     * m/s) that is 1008 s, or 16.8 minutes, returned as 17.
     */
    fun walkingTimeMinutes(context: Context, latLng1: LatLng, latLng2: LatLng): Int{
        val distMeters = MapUtils.distance(latLng1, latLng2)
        val quadDist = distMeters * 1.4
        // A speed saved in prefs overrides the integer resource default.
        val walkSpeed = Prefs.with(context).getInt(
            "shuttle_default_walking_speed",
            context.resources.getInteger(R.integer.shuttle_default_walking_speed)
        ).toDouble() / 3.6
        val time = quadDist / walkSpeed / 60
        return ceil(time).toInt()
    }

    /**
     * Returns false when the setting is missing, since the default 0 is used.
     */
    fun isAutoTimeEnabled(c: Context): Boolean{
        return Settings.Global.getInt(c.contentResolver,
            Settings.Global.AUTO_TIME, 0) == 1
    }

}

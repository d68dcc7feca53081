/*
 * Builds the country list from the phone-number library's supported regions and shows it in a
 * searchable CountryPickerDialog, which reports the pick to the listener given to the Builder. The
 * list is built once per process and kept in a companion cache, which getCountry and
 * getCountryByDialCode also read. with() must be called before build().
 */
package com.country.picker

import android.content.Context
import androidx.fragment.app.FragmentManager
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import product.clicklabs.jugnoo.MyApplication
import product.customer.alfa.R
import java.util.Locale

/**
 * Lets the user pick a country by name or dial code, from the regions the phone-number library
 * knows.
 */
class CountryPicker private constructor(private val context: Context, private val listener: OnCountryPickerListener<Country>?) {

    /**
     * Read only when the dialog asks for its items, so the list is built the first time the dialog
     * is shown, not at construction.
     */
    val allCountries: List<Country> by lazy { countries(context) }

    fun showDialog(fragmentManager: FragmentManager) {
        CountryPickerDialog.newInstance<Country>(context.getString(R.string.country_picker_title), true).apply {
            // Without a listener the dialog still opens, but a pick goes nowhere.
            listener?.let { setCountryPickerListener(it) }
            setDialogInteractionListener(object : CountryPickerDialog.CountryPickerDialogInteractionListener<Country> {
                override fun canSearch(): Boolean = true
                override fun onSearchResults(results: List<Country>?) {}
                override fun getItems(): List<Country>? = allCountries
            })
        }.show(fragmentManager, CountryPicker::class.java.simpleName)
    }

    class Builder {
        private var context: Context? = null
        private var listener: OnCountryPickerListener<Country>? = null

        fun with(context: Context): Builder = apply { this.context = context }

        fun listener(listener: OnCountryPickerListener<Country>): Builder = apply { this.listener = listener }

        /**
         * Throws if with() was never called, because the context is still null here.
         */
        fun build(): CountryPicker = CountryPicker(context!!, listener)
    }

    companion object {
        private var cache: List<Country>? = null

        /**
         * The first call names each supported region in the default locale and sorts the list by
         * that name; e.g. region "IN" with country code 91 gives dial code "+91". Later calls
         * return the cached list, so a locale change after the first call does not rename
         * anything.
         */
        private fun countries(context: Context): List<Country> = cache ?: PhoneNumberUtil.createInstance(context).let { util ->
            util.supportedRegions.map { region ->
                Country(region, Locale("", region).displayCountry, "+" + util.getCountryCodeForRegion(region))
            }.sortedBy { it.name }
        }.also { cache = it }

        /** The country the phone's network or SIM is in, else that of the locale; null if unknown. */
        @JvmStatic
        fun getCountry(context: Context): Country? {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager
            // Tries the network's country, then the SIM's, then the locale's, and takes the first
            // that is not empty; if all three are empty there is no country.
            val iso = listOf(telephony?.networkCountryIso, telephony?.simCountryIso, Locale.getDefault().country)
                .firstOrNull { !it.isNullOrEmpty() } ?: return null
            // The telephony codes may be lowercase while region codes are uppercase, so the match
            // ignores case.
            return countries(context).firstOrNull { it.code.equals(iso, ignoreCase = true) }
        }

        /** The first country with this dial code, or null. */
        @JvmStatic
        fun getCountryByDialCode(dialCode: String): Country? =
            countries(MyApplication.getInstance()).firstOrNull { it.dialCode == dialCode }
    }
}

package com.country.picker

/**
 * Receives the item picked in a CountryPickerDialog; null when nothing was picked.
 */
fun interface OnCountryPickerListener<T> {
    fun onSelectCountry(country: T?)
}

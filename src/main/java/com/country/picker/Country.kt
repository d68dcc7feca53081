/*
 * Holds one selectable country. Every country shares the same placeholder image, and its text form
 * is what lists display and what their search matches.
 */
package com.country.picker

import product.customer.alfa.R

/**
 * A country of the picker: its region code, name and dial code ("+91"), and the image shown for it.
 */
class Country(val code: String, val name: String, val dialCode: String) {

    val flag: Int? = R.drawable.ic_flag_placeholder

    override fun toString(): String = "$name ($dialCode)"
}

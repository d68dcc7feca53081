/*
 * Callback through which CountryPickerDialog delivers the tapped item, typed to the dialog's item
 * type.
 */
package com.country.picker;

/**
 * Receives the item picked in a CountryPickerDialog; null when nothing was picked. Java, so
 * callers may take the pick as T or T?.
 */
public interface OnCountryPickerListener<T> {
    void onSelectCountry(T country);
}

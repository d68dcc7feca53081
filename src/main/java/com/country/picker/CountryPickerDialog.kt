/*
 * Shows a titled list in a dialog fragment and hands the tapped item to the picker listener before
 * closing. The title, and whether searching is wanted, come from the fragment arguments set by
 * newInstance. The items, and a second say on searching, come from the interaction listener, which
 * must be set before the view is created. Typing in the search box filters the full list by each
 * item's text and reports the results back.
 */
package com.country.picker

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import product.customer.alfa.R

/**
 * A list to pick one item from, with a search box when the host allows it. The host gives the
 * items through the interaction listener and receives the pick through the picker listener.
 */
class CountryPickerDialog<T> : DialogFragment() {

    /**
     * Supplies the items; the search box appears only when both canSearch and the newInstance flag
     * allow it.
     */
    interface CountryPickerDialogInteractionListener<T> {
        fun canSearch(): Boolean
        fun onSearchResults(results: List<T>?)
        fun getItems(): List<T>?
    }

    private var pickerListener: OnCountryPickerListener<T>? = null
    private var interactionListener: CountryPickerDialogInteractionListener<T>? = null

    fun setCountryPickerListener(listener: OnCountryPickerListener<T>) {
        pickerListener = listener
    }

    fun setDialogInteractionListener(listener: CountryPickerDialogInteractionListener<T>) {
        interactionListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_country_picker, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read once, so items added to the host's list later are not seen; a missing listener
        // gives an empty list.
        val items = interactionListener?.getItems() ?: emptyList()
        view.findViewById<TextView>(R.id.tvTitle).text = requireArguments().getString(ARG_TITLE)
        val listView = view.findViewById<ListView>(R.id.lvItems)
        // The list now on screen. Clicks index into it, so it must change together with the
        // adapter's contents.
        var shown: List<T> = items
        // The adapter gets its own copy because clear() and addAll() change the list it holds, and
        // the full items must stay intact for later filters.
        val adapter = ArrayAdapter<T>(requireContext(), android.R.layout.simple_list_item_1, ArrayList(items))
        listView.adapter = adapter
        // The position is in the filtered list; e.g. after typing "ind", position 0 is the first
        // match, not the first item overall.
        listView.setOnItemClickListener { _, _, position, _ ->
            pickerListener?.onSelectCountry(shown[position])
            dismiss()
        }
        val search = view.findViewById<EditText>(R.id.etSearch)
        val searchable = requireArguments().getBoolean(ARG_SEARCH) && interactionListener?.canSearch() == true
        search.visibility = if (searchable) View.VISIBLE else View.GONE
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Matches anywhere in the item's toString, ignoring case and any spaces around the
                // query; an empty query matches every item.
                shown = items.filter { it.toString().contains(s.toString().trim(), ignoreCase = true) }
                adapter.clear()
                adapter.addAll(shown)
                interactionListener?.onSearchResults(shown)
            }
        })
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_SEARCH = "search"

        /**
         * The title and search flag go in the arguments bundle, which onViewCreated reads with
         * requireArguments, so a dialog created without newInstance fails there.
         */
        @JvmStatic
        fun <T> newInstance(title: String, search: Boolean): CountryPickerDialog<T> = CountryPickerDialog<T>().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putBoolean(ARG_SEARCH, search)
            }
        }
    }
}

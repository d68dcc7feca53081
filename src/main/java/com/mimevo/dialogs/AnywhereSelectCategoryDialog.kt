/*
 * Shows a bottom sheet where the user ticks categories supplied by the host context. On setup it
 * records the ids that are already selected, and each click flips a category's flag in place and
 * redraws the list. Cancel restores the flags from those recorded ids. Select requires at least
 * one ticked category and then passes the same list back to the host. If the host does not
 * implement Callback, the list stays empty and nothing is reported.
 */
package com.mimevo.dialogs

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mimevo.adapters.AnywhereCategoriesAdapter
import com.mimevo.datastructure.AnywhereCategory

import kotlinx.android.synthetic.main.dialog_anywhere_select_category.*
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class AnywhereSelectCategoryDialog : BottomSheetDialogFragment() {

    interface Callback {
        fun getCategories(): ArrayList<AnywhereCategory>?
        fun onCategoriesSelected(categories: ArrayList<AnywhereCategory>?)
    }

    private var listener: Callback? = null
    private var adapter: AnywhereCategoriesAdapter? = null
    private var categories: ArrayList<AnywhereCategory>? = null
    /**
     * Ids selected when the sheet opened, which Cancel uses to undo any toggles made since.
     */
    private val selectedCategoryIds: ArrayList<Int> = arrayListOf()

    companion object {
        fun newInstance(): AnywhereSelectCategoryDialog {
            return AnywhereSelectCategoryDialog().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_anywhere_select_category, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialog)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a context that implements Callback is kept; otherwise listener stays null and the
        // safe calls below do nothing.
        if (context is Callback) {
            listener = context
        }
    }

    override fun onStart() {
        super.onStart()
        // With cancelling turned off, back presses and outside taps do not close the sheet, so it
        // closes only through the two buttons.
        if (dialog != null) {
            isCancelable = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews() {
        tvSelectCategoryLabel.setTypeface(Fonts.primaryFont(requireContext()), Typeface.BOLD)
        tvSelectCategoryNote.setTypeface(Fonts.primaryFont(requireContext()))

        buttonCancel.setTypeface(Fonts.primaryFont(requireContext()))
        buttonSelect.setTypeface(Fonts.primaryFont(requireContext()))
        rvCategories.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        )
        setupCategories()

        buttonCancel.setOnClickListener { v -> this@AnywhereSelectCategoryDialog.onCancelClicked(this, v) }
        buttonSelect.setOnClickListener { v -> this@AnywhereSelectCategoryDialog.onSelectClicked(this, v) }
    }

    private fun setupCategories() {
        categories = listener?.getCategories()
        // The list is cleared before it is refilled, so running setup again does not leave ids
        // from an earlier run.
        selectedCategoryIds.clear()
        categories?.forEach {
            if (it.isSelected)
                selectedCategoryIds.add(it.categoryId!!)
        }
        adapter = AnywhereCategoriesAdapter(categories, rvCategories, object : AnywhereCategoriesAdapter.Callback {
            override fun onCategoryClick(category: AnywhereCategory) {
                // The flag is flipped on the object returned by getCategories itself; the host is
                // told nothing until Select.
                category.isSelected = !category.isSelected
                // A full refresh rebinds every row, which redraws the tapped row's icon.
                adapter?.notifyDataSetChanged()
            }
        })
        rvCategories.adapter = adapter
    }

    private fun onCancelClicked(dialog: AnywhereSelectCategoryDialog, view: View) {
        // For example, if ids 3 and 7 were selected when the sheet opened and the user unticked 3
        // and ticked 5, this sets 3 and 7 to true and 5 to false.
        categories?.forEach {
            it.isSelected = selectedCategoryIds.contains(it.categoryId)
        }
        dialog.dismiss()
    }

    private fun onSelectClicked(dialog: AnywhereSelectCategoryDialog, view: View) {
        // The check against true also catches a null list, because the safe call then yields null;
        // the toast shows and the sheet stays open.
        if (categories?.any { it.isSelected } != true) {
            Utils.showToast(requireContext(), getString(R.string.fatafat_home_screen_alert_please_select_a_category));
            return
        }
        // The whole list goes back with its flags, not only the ticked categories.
        listener?.onCategoriesSelected(categories)
        dialog.dismiss()
    }
}

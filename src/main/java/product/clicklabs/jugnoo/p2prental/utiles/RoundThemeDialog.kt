/*
 * Bottom sheet fragment whose style depends on isDimShow: the dimmed theme by default, the
 * transparent one when it is false.
 */
package product.clicklabs.jugnoo.p2prental.utiles

import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import product.customer.alfa.R

class RoundThemeDialog(private val isDimShow: Boolean = true) : BottomSheetDialogFragment() {
    /**
     * Assigned only in onCreateDialog, using getTheme(); reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: BottomSheetDialog
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        dialog = BottomSheetDialog(requireContext(), theme)
        return dialog
    }


    override fun getTheme(): Int {
        return if (isDimShow)
            R.style.BottomSheetDialogTheme
        else R.style.BottomSheetDialogThemeTransparent
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * Builds the base dialog, applies the tap-outside rule and swaps the window background for a white
 * rounded rectangle. Subclasses inherit this through onCreateDialog.
 */
package product.clicklabs.jugnoo.utils

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * A dialog fragment drawn as a white card with rounded corners; cancelOnTouchOutside says whether
 * a tap beside it closes it.
 */
open class RoundDialogTheme(private val cancelOnTouchOutside: Boolean) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        dialog.window?.setBackgroundDrawable(GradientDrawable().apply {
            setColor(Color.WHITE)
            // 16 dp in pixels by density: 16 px at density 1, 48 px at density 3.
            cornerRadius = 16 * resources.displayMetrics.density
        })
        return dialog
    }

    /** The dialog is on screen. */
    fun isDialogActive(): Boolean = isAdded && dialog?.isShowing == true

    fun getDialogFragment(): DialogFragment = this
}

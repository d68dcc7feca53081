/*
 * An alert dialog whose message is built from up to two charge lines passed through newInstance.
 * Confirming asks the parent EngagedLayoutFragment for its cancel options; declining only closes
 * the dialog.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import product.clicklabs.jugnoo.home.fragments.EngagedLayoutFragment
import product.customer.alfa.R

/**
 * Tells what cancelling the ride costs now; going on opens the cancel reasons of the ride panel
 * that showed it.
 */
class CancellationChargesDialog : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(line1: String?, line2: String?): CancellationChargesDialog = CancellationChargesDialog().apply {
            arguments = Bundle().apply {
                putString("line1", line1)
                putString("line2", line2)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Null or empty lines are dropped before joining, so a single line leaves no blank line,
        // and two lines show one under the other.
        val lines = listOf(requireArguments().getString("line1"), requireArguments().getString("line2"))
            .filter { !it.isNullOrEmpty() }.joinToString("\n")
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.home_screen_dialog_tv_cancel_ride)
            .setMessage(lines)
            .setPositiveButton(R.string.home_screen_dialog_btn_cancel_ride) { _, _ ->
                (parentFragment as? EngagedLayoutFragment)?.showCancellationOptions()
            }
            .setNegativeButton(R.string.home_screen_dialog_tv_dont_cancel, null)
            .create()
    }
}

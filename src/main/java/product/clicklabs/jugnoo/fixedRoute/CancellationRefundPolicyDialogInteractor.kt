/*
 * Formats a shuttle cancellation policy into a simple alert with one line per rule, giving the
 * minutes before the journey, the refund percent and the refunded amount in the app's currency.
 * showDialog replaces the stored policy and fare with its arguments before use. The Callback has
 * no methods, so nothing is reported back when the dialog closes.
 */
package product.clicklabs.jugnoo.fixedRoute

import android.app.Activity
import android.app.AlertDialog
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.fixedRoute.model.CancellationPolicyModel
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Shows a shuttle journey's cancellation and refund policy: for each rule, how long before the
 * journey a cancellation must come and what share of the fare, in money, comes back.
 */
class CancellationRefundPolicyDialogInteractor(
    private val activity: Activity,
    private var policy: CancellationPolicyModel?,
    private var fare: Double?,
    private val callback: Callback
) {

    /** What the dialog's owner hears of it. */
    interface Callback

    /**
     * The values passed here take precedence over the ones given to the constructor.
     */
    fun showDialog(policy: CancellationPolicyModel?, fare: Double?) {
        this.policy = policy
        this.fare = fare
        // With no policy or an empty rule list, the message is empty but the dialog still opens. A
        // null fare counts as 0, so every amount reads as zero.
        val lines = policy?.policies.orEmpty().joinToString("\n") {
            // The refund is fare × percent / 100. For example, a fare of 200 at 50 percent gives
            // 100, formatted in Data.autoData.currency.
            activity.getString(R.string.shuttle_screen_tv_policy_line_format, it.minutesBefore, it.refundPercent,
                Utils.formatCurrencyAmount(Data.autoData.currency, (fare ?: 0.0) * it.refundPercent / 100))
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.shuttle_screen_tv_cancellation_policy)
            .setMessage(lines)
            .setPositiveButton(R.string.dialog_ok, null)
            .show()
    }
}

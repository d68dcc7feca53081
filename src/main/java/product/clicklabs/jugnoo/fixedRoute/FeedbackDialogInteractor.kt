/*
 * Collects a shuttle ride rating in an AlertDialog built in code, with a whole-star RatingBar and
 * a free-text field. The driver's name for the title comes from routeData first, then
 * upcomingRide. Submit is wired after show() so the dialog can stay open when no star is set. The
 * dialog is not closed on submit; the owner is expected to call dismiss() once it has handled
 * onFeedbackSubmitted.
 */
package product.clicklabs.jugnoo.fixedRoute

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import product.clicklabs.jugnoo.fixedRoute.model.RouteData
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Asks the rider to rate a finished shuttle ride, with stars and a few words. Submitting without
 * stars is refused; the owner hears of a submitted rating or of the question being closed.
 */
class FeedbackDialogInteractor(
    private val activity: Activity,
    private val upcomingRide: UpcomingRide?,
    private val routeData: RouteData?,
    private val callback: Callback
) {

    interface Callback {
        fun onFeedbackClosed()
        fun onFeedbackSubmitted(rating: Float, feedbackstr: String)
    }

    /**
     * Kept so that show() can skip a second copy and dismiss() can reach the open one.
     */
    private var dialog: AlertDialog? = null

    fun show() {
        // A second call while the dialog is open does nothing, so the text typed so far is not
        // lost.
        if (dialog?.isShowing == true) return
        val ratingBar = RatingBar(activity).apply {
            id = R.id.ratingBarShuttleFeedback
            numStars = 5
            // Whole steps only, so a set rating is 1 to 5.
            stepSize = 1f
        }
        val feedback = EditText(activity).apply {
            id = R.id.etShuttleFeedback
            setHint(R.string.shuttle_screen_tv_feedback_hint)
        }
        val content = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            val padding = Utils.dpToPx(activity, 16f)
            setPadding(padding, padding, padding, 0)
            addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(feedback)
        }
        // Falls back to an empty name when both sources lack one, which leaves the name out of the
        // title text.
        val driver = routeData?.driverName ?: upcomingRide?.driverName ?: ""
        // Back and outside taps cannot close this dialog. The only ways out are Cancel, which
        // reports onFeedbackClosed, or submit followed by the owner's dismiss().
        dialog = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.shuttle_screen_tv_rate_your_ride_format, driver))
            .setView(content)
            .setCancelable(false)
            .setPositiveButton(R.string.shuttle_screen_tv_submit, null)
            .setNegativeButton(R.string.dialog_cancel) { _, _ -> callback.onFeedbackClosed() }
            .show()
        // Replaces the default button handler, which would close the dialog on any press, so a
        // press with no stars only shows a toast and keeps the dialog open. getButton returns a
        // button only after show(), so this has to follow it.
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (ratingBar.rating <= 0f) {
                Utils.showToast(activity, activity.getString(R.string.shuttle_screen_alert_rate_the_ride))
            } else {
                // The text is passed as typed, and may be empty.
                callback.onFeedbackSubmitted(ratingBar.rating, feedback.text.toString())
            }
        }
    }

    /**
     * Safe to call before show() or after the dialog has closed.
     */
    fun dismiss() {
        dialog?.dismiss()
    }
}

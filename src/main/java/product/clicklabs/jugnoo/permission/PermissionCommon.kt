/*
 * Raises runtime permission requests for one fragment or activity and reports the outcome to a
 * listener set through the chainable setters. A permission already held is reported at once,
 * without a prompt. Otherwise the system prompt appears, and the host must forward
 * onRequestPermissionsResult here, because this class gets no results by itself. On a refusal it
 * works out whether the system will ask again, may show a rationale dialog, and then reports the
 * denial.
 */
package product.clicklabs.jugnoo.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import product.customer.alfa.R

/**
 * Asks for runtime permissions on behalf of a fragment and reports the outcome to its listener.
 * When the listener leaves the rationale to this class, it shows the message set for the
 * permission and asks again.
 */
class PermissionCommon private constructor(private val fragment: Fragment?, private val host: Activity?) {

    constructor(fragment: Fragment) : this(fragment, null)

    /** For an activity's own requests; the activity hands its permission results on. */
    constructor(activity: Activity) : this(null, activity)

    interface PermissionListener {
        fun permissionGranted(requestCode: Int)

        /**
         * The permission was refused; neverAsk is set when the system will not ask again.
         * Returning true lets PermissionCommon show its own rationale.
         */
        fun shouldShowRationale(requestCode: Int, neverAsk: Boolean): Boolean

        fun onPermissionDenied(requestCode: Int)
    }

    /**
     * While unset, grants and denials go unreported, yet the rationale still appears, because a
     * null answer from shouldShowRationale is taken as yes.
     */
    private var listener: PermissionListener? = null
    /**
     * Keyed by permission name; a permission without an entry never gets a dialog.
     */
    private var rationaleMessages: Map<String, String> = emptyMap()

    fun setCallback(listener: PermissionListener): PermissionCommon {
        this.listener = listener
        return this
    }

    fun setRationaleMessages(messages: Map<String, String>): PermissionCommon {
        rationaleMessages = messages
        return this
    }

    /**
     * titleId picks the request's title among the app's permission prompts; the system prompt
     * itself shows no title.
     */
    @Suppress("UNUSED_PARAMETER")
    fun requestPermission(requestCode: Int, titleId: Int, keyPermission: String) {
        // The public constructors set exactly one of fragment and host. A fragment must be
        // attached here, or requireContext throws.
        if (isGranted(keyPermission, fragment?.requireContext() ?: host!!)) {
            listener?.permissionGranted(requestCode)
        } else if (fragment != null) {
            // Sent through the fragment, so the result arrives in the fragment's
            // onRequestPermissionsResult, which must hand it on.
            @Suppress("DEPRECATION")
            fragment.requestPermissions(arrayOf(keyPermission), requestCode)
        } else {
            ActivityCompat.requestPermissions(host!!, arrayOf(keyPermission), requestCode)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The system delivers empty arrays when the request was interrupted; in that case nothing
        // is reported.
        if (permissions.isEmpty()) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            listener?.permissionGranted(requestCode)
            return
        }
        // The system stops offering a rationale once the user has chosen not to be asked again, so
        // neverAsk is the negation. Only the first permission is checked, which matches
        // requestPermission's single-permission requests.
        @Suppress("DEPRECATION")
        val neverAsk = !(fragment?.shouldShowRequestPermissionRationale(permissions[0])
            ?: ActivityCompat.shouldShowRequestPermissionRationale(host!!, permissions[0]))
        if (listener?.shouldShowRationale(requestCode, neverAsk) != false) {
            showRationale(requestCode, permissions[0], neverAsk)
        }
        // Reported while the rationale dialog may still be open, so the listener hears of the
        // denial before the user answers the dialog.
        listener?.onPermissionDenied(requestCode)
    }

    private fun showRationale(requestCode: Int, permission: String, neverAsk: Boolean) {
        val message = rationaleMessages[permission] ?: return
        val builder = AlertDialog.Builder(fragment?.requireContext() ?: host!!).setMessage(message)
        // Once the system stops asking, only the settings page can grant the permission, so the
        // button opens it; otherwise OK repeats the request with the same code.
        if (neverAsk) {
            builder.setPositiveButton(R.string.splash_screen_tv_settings) { _, _ -> openAppSettings(fragment?.requireActivity() ?: host!!) }
        } else {
            builder.setPositiveButton(R.string.dialog_ok) { _, _ -> requestPermission(requestCode, 0, permission) }
        }
        builder.setNegativeButton(R.string.dialog_cancel, null).show()
    }

    companion object {
        @JvmStatic
        fun isGranted(permission: String, context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

        @JvmStatic
        fun openAppSettings(activity: Activity) {
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.packageName, null)))
        }
    }
}

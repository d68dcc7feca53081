/*
 * Forces a logout after an expired session, and opens Google Maps navigation. logout clears the
 * "myPref" preferences, app data and the Picasso cache, posts a non-cancelable session-expired
 * dialog to the UI thread, and logs out of Branch. The dialog's OK button then restarts the app
 * from the splash screen through logoutAndRestart. The Context passed in must be an Activity for
 * both steps.
 */
package product.clicklabs.jugnoo.p2prental.utiles

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import com.mimevo.utils.Utils
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoTools

import io.branch.referral.Branch

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.utils.FacebookLoginHelper
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class P2PRentalUtils {

    /**
     * Logs out of Facebook before building the dialog; setCancelable(false) leaves OK as the only
     * way out.
     */
    private fun showSessionExpiredDialog(cont: Context) {
        FacebookLoginHelper.logout()
        val builder = AlertDialog.Builder(cont)
        builder.setMessage(cont.resources.getString(R.string.home_screen_alert_your_login_session_expired))
                .setTitle(cont.resources.getString(R.string.alert_title_alert))
        builder.setCancelable(false)
        builder.setPositiveButton(cont.resources.getString(R.string.dialog_ok)) { di, i -> logoutAndRestart(cont, di, i) }
        val alert = builder.create()
        alert.show()

    }

    /**
     * Starts the splash screen, then finishAffinity closes this activity and those below it in the
     * task that share its affinity, so Back cannot return to logged-out screens; any exception is
     * only logged.
     */
    private fun logoutAndRestart(cont: Context, di: DialogInterface?, i: Int) {
        try {
            di?.dismiss()
            val intent = Intent(cont, SplashNewActivity::class.java)
            intent.putExtra("no_anim", "yes")
            cont.startActivity(intent)
            (cont as Activity).finishAffinity()
            cont.overridePendingTransition(R.anim.left_in, R.anim.left_out)
        } catch (e: Exception) {
            Log.e("excption logout", e.toString())

        }

    }

    /**
     * Steps run in order, and a failing step, such as a non-Activity Context failing the cast,
     * stops the rest and is only printed; runOnUiThread lets this be called off the main thread.
     */
    fun logout(cont: Context) {
        try {
            val editor = cont.getSharedPreferences("myPref", 0).edit()
            editor.clear()
            editor.apply()
            Data.clearDataOnLogout(cont as Activity)
            PicassoTools.clearCache(Picasso.with(cont))
            (cont as Activity).runOnUiThread(Runnable { showSessionExpiredDialog(cont) })
            Branch.getInstance(cont).logout()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun openNavigation(pLatitude: Double, pLongitude: Double) {
        try {
        // mode=d asks Maps for driving directions to the given latitude and longitude.
        val gmmIntentUri = Uri.parse("google.navigation:q=$pLatitude,$pLongitude&mode=d")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.`package` = "com.google.android.apps.maps"
        // resolveActivity returns null when no installed app handles the intent, and a toast is
        // shown instead; any other exception is swallowed.
        if (mapIntent.resolveActivity(MyApplication.getInstance().getCurrentActivity().packageManager) != null) {
            MyApplication.getInstance().getCurrentActivity().startActivity(mapIntent)
        } else {
            Utils.showToast(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.rental_screen_alert_googleapp_not_installed))
        }
        } catch (e: Exception) {
        }
    }

}

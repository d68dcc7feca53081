/*
 * Ends a signed-in session and sends the user back to the splash screen, and also holds two small
 * serializable enums. logout runs in a fixed order: it wipes the "myPref" preferences, the app
 * data and the Picasso cache, then shows a session-expired dialog that cannot be dismissed. That
 * dialog's only button launches SplashNewActivity and closes every activity in the task. The
 * Context passed in must be an Activity.
 */
package product.clicklabs.jugnoo.carpool.poolride.utiles

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoTools
import io.branch.referral.Branch
import java.io.Serializable
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.utils.FacebookLoginHelper
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class CarPoolUtils{

    /**
     * If cont is not an Activity, the cast on the Data call throws after the preferences are
     * already cleared, and the exception is only printed, so the rest of the cleanup is skipped.
     */
    fun logout(cont: Context){
        try {
            val sharedPreferences = cont.getSharedPreferences("myPref", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.clear()
            editor.apply()
            Data.clearDataOnLogout(cont as Activity)
            PicassoTools.clearCache(Picasso.with(cont))
            // If this is called off the UI thread, the dialog is posted, and the Branch logout on
            // the next line can run before the dialog appears.
            cont.runOnUiThread { showSessionExpiredDialog(cont) }
            Branch.getInstance(cont).logout()
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }
    /**
     * pGenderValue is the numeric code for each option, from ALL = 0 to OTHERS = 3.
     */
    enum class Gender constructor(val pGenderValue: Int) : Serializable {
        ALL(0),
        MALE(1),
        FEMALE(2),
        OTHERS(3)
    }

    /**
     * pOpenFrom is a plain constructor parameter, not a property, so a constant's number cannot be
     * read back from it.
     */
    enum class FeedbackOpenFrom constructor(pOpenFrom: Int) : Serializable {
        FROMHISTORY(0),
        FROMRIDE(1)
    }

    companion object {
        private fun showSessionExpiredDialog(cont: Context) {
            FacebookLoginHelper.logout()
            val alertDialog = AlertDialog.Builder(cont)
            alertDialog.setMessage(cont.resources.getString(R.string.home_screen_alert_your_login_session_expired))
                .setTitle(cont.resources.getString(R.string.alert_title_alert))

            // Because the dialog is non-cancelable, the OK button, which restarts the app, is the
            // only way out.
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton(cont.resources.getString(R.string.dialog_ok)) { dialog, which -> logoutAndRestart(cont, dialog, which) }
            val alert = alertDialog.create()
            alert.show()
        }

        /**
         * finishAffinity closes every activity in this task, so Back cannot return to screens from
         * the ended session, and the slide transition is applied after that.
         */
        private fun logoutAndRestart(cont: Context, dialog: DialogInterface?, which: Int) {
            try {
                dialog?.dismiss()
                val intent = Intent(cont, SplashNewActivity::class.java)
                intent.putExtra("no_anim", "yes")
                cont.startActivity(intent)
                (cont as Activity).finishAffinity()
                cont.overridePendingTransition(R.anim.left_in, R.anim.left_out)
            } catch (e: Exception) {
                Log.d("excption logout", e.toString())
            }
        }
    }

}

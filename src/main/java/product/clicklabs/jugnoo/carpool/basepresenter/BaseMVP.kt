/*
 * Presenter callback contract whose default onError turns a server error code into a reaction on
 * the current activity. Implementers must supply onSuccess but can inherit the error handling.
 */
package product.clicklabs.jugnoo.carpool.basepresenter

import android.util.Log

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.carpool.poolride.utiles.CarPoolUtils
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

interface BaseMVP{

    fun onSuccess(pResponse: Any)

    fun onError(pResponse: String, pErrorCode: Int) {
        // When there is no current activity, the safe-call chain skips all UI work, and only the
        // log at the end still runs.
        MyApplication.getInstance()?.getCurrentActivity()?.runOnUiThread {
            // An invalid access token logs the user out instead of showing a dialog.
            if (pErrorCode == ApiResponseFlags.INVALID_ACCESS_TOKEN.getKOrdinal()) {
                CarPoolUtils().logout(MyApplication.getInstance()?.getCurrentActivity()!!)
            } else if (pErrorCode == ApiResponseFlags.ACTION_FAILED.getKOrdinal()) {
                DialogPopup.alertPopup(MyApplication.getInstance()?.getCurrentActivity(), "", pResponse)
            } else if (pErrorCode == ApiResponseFlags.SHOW_MESSAGE.getKOrdinal()) {
                DialogPopup.alertPopup(MyApplication.getInstance()?.getCurrentActivity(), "", pResponse)
            } else if (pErrorCode == ApiResponseFlags.SHOW_ERROR_MESSAGE.getKOrdinal()) {
                DialogPopup.alertPopup(MyApplication.getInstance()?.getCurrentActivity(), "", pResponse)
            } else {
                // Any code not matched above shows the connection-lost string rather than the
                // server text.
                DialogPopup.alertPopup(MyApplication.getInstance()?.getCurrentActivity(), "", MyApplication.getInstance().getString(R.string.alert_connection_lost_desc))
            }
        }
        Log.e(this::class.java.simpleName, pResponse)
    }

}

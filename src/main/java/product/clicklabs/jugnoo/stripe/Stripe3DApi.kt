/*
 * Wraps two server calls for saving a card through Stripe 3D setup: one fetches a client secret
 * and one confirms a card against a setup intent id. Results go back through the Stripe3DCallback
 * passed at construction: onClientSecret receives the secret, and onResult receives a success flag
 * and the server message. Each call first checks connectivity and can show a loading dialog. It
 * then builds a parameter map from the user's access token plus HomeUtil's default params.
 * Failures show dialogs, and the context is cast to Activity for them, so it must be an Activity.
 */
package product.clicklabs.jugnoo.stripe

import android.app.Activity
import android.content.Context
import android.view.View

import com.mimevo.feed.models.FeedCommonResponse
import com.stripe.android.model.Card
import com.stripe.android.model.CardBrand

import org.json.JSONObject

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.DialogErrorType
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

/**
 * The context supplies the loading-dialog string and is cast to Activity whenever a popup is
 * shown; the callback is the only way results leave this class.
 */
class Stripe3DApi(pContext: Context, pstripe3dcallback: Stripe3DCallback) {

    private var context: Context = pContext
    private var callback: Stripe3DCallback = pstripe3dcallback

    // Maps Stripe card brand names to the short forms sent to the server
    private fun mapBrandName(brand: String): String {
        // A brand string equal to CardBrand.AmericanExpress's string form is sent as "Amex", and
        // MasterCard's as "Mastercard". Any other brand passes through unchanged.
        if (brand == CardBrand.AmericanExpress.toString()) {
            return "Amex"
        } else if (brand == CardBrand.MasterCard.toString()) {
            return "Mastercard"
        } else {
            return brand
        }
    }

    // Pads the expiry month to two digits
    private fun formatExpMonth(expMonth: Int?): String {
        // A null month is sent as an empty exp_month value rather than failing.
        if (expMonth == null) {
            return ""
        } else {
            // For example, 7 becomes "07" and 12 stays "12".
            if (expMonth < 10) {
                return "0$expMonth"
            } else {
                return expMonth.toString()
            }
        }
    }

    private fun showErrorDialog(dialogErrorType: DialogErrorType) {
        // All three button handlers are empty, so the dialog only informs the user and triggers no
        // follow-up action.
        DialogPopup.dialogNoInternet(context as Activity, dialogErrorType, object : Utils.AlertCallBackWithButtonsInterface {
            override fun positiveClick(view: View?) {
            }

            override fun neutralClick(view: View?) {
            }

            override fun negativeClick(view: View?) {
            }
        })
    }

    /**
     * This class ignores the values returned by both methods.
     */
    interface Stripe3DCallback {
        fun onResult(pStatus: Boolean, pMessage: String): Boolean

        fun onClientSecret(pClientID: String): String
    }

    fun confirm3DCard(token: Card?, pStripeIntentId: String?, pPaymentOption: PaymentOption, isProgressBarShow: Boolean) {
        // The request is sent only when online, the intent id is non-empty and the card is
        // non-null. If any of these fails, the else branch shows the no-internet dialog.
        if (MyApplication.getInstance().isOnline() && !pStripeIntentId.isNullOrEmpty() && token != null) {
            // The dialog is always created but shown only when requested; success dismisses it
            // either way.
            val dialog = DialogPopup.getLoadingDialog(context, context.resources
                    .getString(R.string.progress_wheel_loading))
            if (isProgressBarShow) {
                dialog.show()
            }
            val map = HashMap<String, String>()
            map["access_token"] = Data.userData.accessToken
            map["setup_intent_id"] = pStripeIntentId
            map["last_4"] = token.last4.toString()
            map["brand"] = mapBrandName(token.brand.toString())
            map["exp_month"] = formatExpMonth(token.expMonth)
            map["exp_year"] = token.expYear.toString()
            map["is_delete"] = "0"
            // The payment option is sent as its ordinal number.
            map["payment_option"] = pPaymentOption.getOrdinal().toString()
            map["name_on_card"] = token.name.toString()
            HomeUtil().putDefaultParams(map)
            RestClient.getApiService().confirm3DCard(map, object : Callback<FeedCommonResponse> {
                override fun success(feedCommonResponse: FeedCommonResponse, response: Response) {
                    dialog.dismiss()
                    // The raw body is parsed again as JSON, which assumes Retrofit delivered it as
                    // a TypedByteArray.
                    val responseStr = String((response.body as TypedByteArray).bytes)
                    try {
                        val jObj = JSONObject(responseStr)
                        // A response with no flag defaults to ACTION_COMPLETE, so it is reported
                        // as success.
                        val flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal())
                        val message = JSONParser.getServerMessage(jObj)
                        // Success is true only when the flag equals the ACTION_COMPLETE ordinal;
                        // any other flag passes false with the server message.
                        callback.onResult(flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal(), message)
                    } catch (exception: Exception) {
                        // On a parse error the callback is never invoked; the server-error dialog
                        // appears only when the progress bar was requested.
                        exception.printStackTrace()
                        if (isProgressBarShow) {
                            showErrorDialog(DialogErrorType.SERVER_ERROR)
                        }
                    }
                }

                override fun failure(error: RetrofitError) {
                    // The loading dialog is dismissed only if it was shown, but the
                    // connection-lost dialog is shown in every case.
                    if (isProgressBarShow) {
                        dialog.dismiss()
                    }
                    showErrorDialog(DialogErrorType.CONNECTION_LOST)
                }
            })

        } else {
            showErrorDialog(DialogErrorType.NO_NET)

        }
    }

    /**
     * Requests the client secret; on success it is handed to callback.onClientSecret.
     */
    fun fetchClientSecretFromServer(isProgressBarShow: Boolean) {
        if (MyApplication.getInstance().isOnline()) {
            val dialog = DialogPopup.getLoadingDialog(context, context.resources
                    .getString(R.string.progress_wheel_loading))
            if (isProgressBarShow) {
                dialog.show()
            }
            val map = HashMap<String, String>()
            map["access_token"] = Data.userData.accessToken
            HomeUtil().putDefaultParams(map)
            RestClient.getApiService().getClientSecretFor3DCard(map, object : Callback<FeedCommonResponse> {
                override fun success(settleUserDebt: FeedCommonResponse, response: Response) {
                    dialog.dismiss()
                    val responseStr = String((response.body as TypedByteArray).bytes)
                    try {
                        val jObj = JSONObject(responseStr)
                        // If userData is null here, the response is dropped and no callback or
                        // dialog follows.
                        if (Data.userData != null) {
                            val flag = jObj.optInt("flag", ApiResponseFlags.ACTION_COMPLETE.getOrdinal())
                            val message = JSONParser.getServerMessage(jObj)
                            if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                                // A missing client_secret is passed to the callback as an empty
                                // string.
                                callback.onClientSecret(jObj.optString("client_secret", ""))
                            } else {
                                // On a non-complete flag no callback is made; the server message
                                // is shown only when the progress bar was requested.
                                if (isProgressBarShow) {
                                    DialogPopup.alertPopup(context as Activity, "", message)
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        if (isProgressBarShow) {
                            showErrorDialog(DialogErrorType.SERVER_ERROR)
                        }
                    }
                }

                override fun failure(error: RetrofitError) {
                    if (isProgressBarShow) {
                        dialog.dismiss()
                    }
                    showErrorDialog(DialogErrorType.CONNECTION_LOST)
                }
            })
        } else {
            showErrorDialog(DialogErrorType.NO_NET)
        }
    }
}

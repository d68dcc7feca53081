/*
 * Keeps the details of one payment per screen and turns each gateway's answer into a local
 * broadcast for other screens to pick up. For Paytm, setPaytmOrderDetails comes first so the
 * broadcast can carry the app's order id. startPaytmTransaction then marks the payment pending
 * until the gateway answers, or until checkPendingPayment reports it unpaid on return. For
 * Razorpay, setRazorpayOrderDetails stores the ids that the broadcast from startRazorpayPayment
 * carries. Both paths pass on only success or failure.
 */
package product.clicklabs.jugnoo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.paytm.pgsdk.PaytmOrder
import com.paytm.pgsdk.TransactionManager
import com.razorpay.Razorpay
import org.json.JSONObject
import product.clicklabs.jugnoo.datastructure.PushFlags
import product.clicklabs.jugnoo.home.models.BuySubscriptionData

/**
 * Base of the screens that take a payment through Paytm or Razorpay. The outcome is broadcast
 * locally: a Paytm transaction as "fatafat-cart-broadcast" (flag, order_id, partner_id), a
 * Razorpay payment as "INTENT_ACTION_RAZOR_PAY_CALLBACK" (response: data.payment_status,
 * data.partner_id).
 */
open class PaytmBaseActivity : BaseAppCompatActivity() {

    private var paytmOrderId: String? = null
    private var paytmTxnToken: String? = null
    /**
     * Sent as order_id in the Paytm broadcast; 0 when it was never set.
     */
    private var appOrderId: Int? = null
    private var razorpayOrderId: Int? = null
    private var razorpayAuthOrderId = 0
    /** A Paytm transaction was started and has not answered. */
    private var paytmPending = false

    fun setPaytmOrderDetails(orderId: String?, txnToken: String?, appOrderId: Int?) {
        paytmOrderId = orderId
        paytmTxnToken = txnToken
        this.appOrderId = appOrderId
    }

    fun startPaytmTransaction(order: PaytmOrder) {
        // Set before the transaction starts, so checkPendingPayment can tell a sheet that was left
        // from one that answered.
        paytmPending = true
        TransactionManager(order) { response -> onPaytmResponse(response) }.startTransaction()
    }

    private fun onPaytmResponse(response: Bundle) {
        // Cleared first, so a later checkPendingPayment cannot send a second, failure broadcast
        // for the same transaction.
        paytmPending = false
        // Only the status TXN_SUCCESS counts as paid; any other status, or none in the bundle, is
        // broadcast as a failure.
        val paid = response.getString("STATUS") == "TXN_SUCCESS"
        broadcastPaytmResult(paid)
    }

    private fun broadcastPaytmResult(paid: Boolean) {
        // The flag is the ordinal of the PushFlags Razorpay success or failure value, the same
        // pair the Razorpay path's names suggest.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("fatafat-cart-broadcast")
                .putExtra("flag", (if (paid) PushFlags.RAZORPAY_PAYMENT_SUCCESS else PushFlags.RAZORPAY_PAYMENT_FAILURE).getOrdinal())
                .putExtra("order_id", appOrderId ?: 0)
        )
    }

    /** isPartnerPayment: the order is a partnership payment rather than a ride's. */
    fun setRazorpayOrderDetails(orderId: Int?, authOrderId: Int, isPartnerPayment: Boolean) {
        razorpayOrderId = orderId
        razorpayAuthOrderId = authOrderId
    }

    /** Shows Razorpay's checkout in the web view; method preselects a payment method ("" for none). */
    fun startRazorpayPayment(paymentObject: BuySubscriptionData.RazorpayPaymentObject, webView: WebView?, method: String) {
        // The checkout draws into the given web view, so the view is made visible first; a null
        // view is handed to Razorpay as is.
        webView?.visibility = View.VISIBLE
        val payment = JSONObject()
            .put("order_id", paymentObject.authOrderId)
            .put("amount", paymentObject.amount)
            .put("currency", paymentObject.currency)
        // An empty method leaves the choice of payment method to the checkout.
        if (method.isNotEmpty()) payment.put("method", method)
        val razorpay = Razorpay(this)
        razorpay.setWebView(webView)
        razorpay.submit(payment, object : Razorpay.PaymentResultListener {
            override fun onPaymentSuccess(paymentId: String) {
                // Success is reported as payment_status 1 and any error as 0; the payment id and
                // the error code and description are not passed on.
                broadcastRazorpayResult(1)
            }

            override fun onPaymentError(code: Int, description: String) {
                broadcastRazorpayResult(0)
            }
        })
    }

    private fun broadcastRazorpayResult(paymentStatus: Int) {
        // partner_id is always 0 here; order_id falls back to 0 when no order id was set.
        val data = JSONObject().put("payment_status", paymentStatus).put("partner_id", 0)
            .put("order_id", razorpayOrderId ?: 0).put("auth_order_id", razorpayAuthOrderId)
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent("INTENT_ACTION_RAZOR_PAY_CALLBACK").putExtra("response", JSONObject().put("data", data).toString())
        )
    }

    /**
     * Coming back to the screen with a Paytm transaction still unanswered means the payment
     * sheet was left without paying: it is reported unpaid.
     */
    fun checkPendingPayment() {
        // Only a transaction still marked pending is reported, so calling this on every return
        // sends at most one failure per transaction.
        if (paytmPending) {
            paytmPending = false
            broadcastPaytmResult(false)
        }
    }

    /** The in-app support chat, on the general support channel. */
    fun openInAppSupport() {
        product.clicklabs.jugnoo.carpool.poolride.activities.driver.activities.DriverCarPoolRideActivity.openSupportChat(this, false)
    }
}

/*
 * Runs a partner sign-up flow as a back stack of fragments in rlContainer: WhatToDoFragment, then
 * WhatWeDoFragment, then PaymentMethodsFragment. Each fragment is added with its class name as
 * both tag and back-stack name, so findTopFragment and the lookup properties can find it again. A
 * back-stack listener keeps the header text matched to the top fragment. Choosing a subscription
 * stores its id; choosing a payment option starts makePayment, which hands off to Paytm, to
 * Razorpay or straight to the result. Payment results come back as local broadcasts, registered in
 * onCreate and unregistered in onDestroy, and each one opens a PaymentStatusDialog.
 */
package product.clicklabs.jugnoo.promotion.fulltimepartner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.paytm.pgsdk.PaytmOrder
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.mimevo.home.CallbackPaymentOptionSelector
import kotlinx.android.synthetic.main.activity_full_time_partner.*
import org.json.JSONObject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.PaytmBaseActivity
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.datastructure.PushFlags
import product.clicklabs.jugnoo.home.models.BuySubscriptionData
import product.clicklabs.jugnoo.promotion.fulltimepartner.fragments.PaymentMethodsFragment
import product.clicklabs.jugnoo.promotion.fulltimepartner.fragments.PaymentStatusDialog
import product.clicklabs.jugnoo.promotion.fulltimepartner.fragments.WhatToDoFragment
import product.clicklabs.jugnoo.promotion.fulltimepartner.fragments.WhatWeDoFragment
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.UtilsKt
import product.clicklabs.jugnoo.youtube.YoutubeVideoActivity
import product.customer.alfa.R

class FullTimePartnerActivity : PaytmBaseActivity(), WhatToDoFragment.InteractionListener,
    WhatWeDoFragment.InteractionListener, PaymentMethodsFragment.Callback {
    /**
     * Holds the latest top system-window inset, written by the insets listener in onCreate.
     */
    private var topInset = 0
    /**
     * Set by onSubscriptionSelected and sent by makePayment, so a payment needs a subscription
     * chosen first.
     */
    private var subscriptionId: Int = 0
    /**
     * Holds a PaymentOption ordinal; -1 until the selector sets one.
     */
    private var paymentOption = -1
    private lateinit var callbackPaymentOptionSelector: CallbackPaymentOptionSelector
    private var paymentStatusDialog: PaymentStatusDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_time_partner)

        // paymentReceiver is a property initialized at construction, so it exists here; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(paymentReceiver, createIntentFilter())

        // These flags let content draw under the status bar, and the insets listener below
        // compensates for it.
        clFullTimePartner.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // Pushes the back button below the status bar by the top inset plus 12dp. For example, a
        // 48px inset at density 2 gives a 72px margin. The top inset is then replaced with 0 so
        // child views do not pad for it again.
        ViewCompat.setOnApplyWindowInsetsListener(clFullTimePartner) { v: View, windowInsets: WindowInsetsCompat ->
            this.topInset = windowInsets.systemWindowInsetTop
            UtilsKt.setMarginTop(ivBack, windowInsets.systemWindowInsetTop + Utils.dpToPx(this, 12f))
            windowInsets.replaceSystemWindowInsets(
                windowInsets.systemWindowInsetLeft,
                0,
                windowInsets.systemWindowInsetRight,
                windowInsets.systemWindowInsetBottom
            )
        }
        UtilsKt.makeStatusBarTransparent(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        tvFullTimePartnerHeader.typeface = Fonts.headerFont(this)
        showWhatToDoFragment()

        ivBack?.setOnClickListener {
            onBackPressed()
        }

        // Runs after every push or pop. Any other top fragment, including PaymentMethodsFragment
        // or none at all, gets the payment header.
        supportFragmentManager.addOnBackStackChangedListener {
            val visibleFragment = findTopFragment()
            when (visibleFragment) {
                is WhatToDoFragment -> tvFullTimePartnerHeader?.let {
                    tvFullTimePartnerHeader.text = getString(R.string.refer_earn_screen_tv_what_to_do_header)
                }

                is WhatWeDoFragment -> tvFullTimePartnerHeader?.let {
                    tvFullTimePartnerHeader.text = getString(R.string.refer_earn_screen_tv_what_we_do_header)
                }

                else -> tvFullTimePartnerHeader?.let {
                    tvFullTimePartnerHeader.text = getString(R.string.refer_earn_screen_btn_bhugtaan_karein)
                }
            }
        }
    }

    private fun showWhatToDoFragment() {
        val fragment = whatToDoFragment
        // Adds the fragment only when it is absent or leaving, so repeated calls do not stack
        // duplicates under the same tag.
        if (fragment == null || fragment.isRemoving) {
            supportFragmentManager.beginTransaction().add(rlContainer.id, WhatToDoFragment.newInstance(), WhatToDoFragment::class.java.name)
                .addToBackStack(WhatToDoFragment::class.java.name).commitAllowingStateLoss()
        }
    }

    /**
     * Receives both payment-result actions from createIntentFilter and turns each into a status
     * dialog.
     */
    private val paymentReceiver = object : BroadcastReceiver() {
        private fun handleBroadcast(intent: Intent, activity: FullTimePartnerActivity) {
            // When already on the main thread, runOnUiThread runs its block at once, so exceptions
            // from the handlers, such as JSON parse errors, are caught here.
            try {
                when (intent.action) {
                    "fatafat-cart-broadcast" -> {
                        activity.runOnUiThread { handleCartBroadcast(activity, intent) }
                    }
                    "INTENT_ACTION_RAZOR_PAY_CALLBACK" -> {
                        activity.runOnUiThread { handleRazorpayCallback(activity, intent) }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun handleCartBroadcast(
            activity: FullTimePartnerActivity,
            intent: Intent
        ) {
            DialogPopup.dismissLoadingDialog()
            // If a status dialog is already on screen, the broadcast is ignored, so a second
            // result cannot stack another dialog.
            activity.paymentStatusDialog?.let {
                if (it.isVisible) {
                    return
                }
            }
            activity.findViewById<WebView>(R.id.webviewRazorpay)?.visibility = View.GONE

            // Success only when "flag" equals the RAZORPAY_PAYMENT_SUCCESS ordinal; a missing
            // extra reads as 0.
            val status = intent.getIntExtra(
                "flag",
                0
            )
            val partnerId = intent.getIntExtra(
                "partner_id",
                0
            )
            activity.showPaymentStatusDialog(
                status == PushFlags.RAZORPAY_PAYMENT_SUCCESS.getOrdinal(), partnerId
            )
        }

        private fun handleRazorpayCallback(
            activity: FullTimePartnerActivity,
            intent: Intent
        ) {
            DialogPopup.dismissLoadingDialog()

            activity.paymentStatusDialog?.let {
                if (it.isVisible) {
                    return
                }
            }
            activity.findViewById<WebView>(R.id.webviewRazorpay)?.visibility = View.GONE
            // The response JSON is parsed twice. data.payment_status equal to 1 means success, and
            // data.partner_id is passed to the dialog.
            val intentString = intent.getStringExtra("response")
            activity.showPaymentStatusDialog(
                JSONObject(intentString)
                    .getJSONObject("data")
                    .getInt("payment_status") == 1,
                partnerId = JSONObject(intentString)
                    .getJSONObject("data").getInt("partner_id")
            )
        }


        // LocalBroadcastManager delivers on the main thread, so this runOnUiThread and the inner
        // one execute immediately.
        override fun onReceive(context: Context, intent: Intent) {
            val activity = this@FullTimePartnerActivity
            activity.runOnUiThread { handleBroadcast(intent, activity) }
        }
    }

    override fun onBackPressed() {
        // A visible Razorpay web view on the payment screen is hidden first, and that back press
        // goes no further.
        if (paymentMethodsFragment?.isVisible == true && findViewById<WebView>(R.id.webviewRazorpay)?.visibility == View.VISIBLE) {
            findViewById<WebView>(R.id.webviewRazorpay)?.visibility = View.GONE
            return
        }

        // The first back-stack entry is WhatToDoFragment, so back from it finishes the activity
        // instead of leaving an empty container.
        if (supportFragmentManager.backStackEntryCount > 1) {
            super.onBackPressed()
        } else {
            finish()
            overridePendingTransition(R.anim.left_in, R.anim.left_out)
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentReceiver)
        // Requests garbage collection after the receiver is unregistered.
        System.gc()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from an external payment screen.
        checkPendingPayment()
    }

    /**
     * Maps the last back-stack entry's name to a fragment by tag. With an empty stack,
     * getBackStackEntryAt(-1) throws, and the catch returns null.
     */
    private fun findTopFragment(): Fragment? {
        return try {
            val fragmentCount = supportFragmentManager.backStackEntryCount
            val fragInfo = supportFragmentManager.getBackStackEntryAt(fragmentCount - 1)
            val tag = fragInfo.name
            supportFragmentManager.findFragmentByTag(tag)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun createIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction("fatafat-cart-broadcast")
        intentFilter.addAction("INTENT_ACTION_RAZOR_PAY_CALLBACK")
        return intentFilter
    }

    override fun playVideo(title: String, videoURL: String) {
        startActivity(
            YoutubeVideoActivity.createIntent(
                this,
                videoURL,
                false,
                title
            )
        )
    }

    override fun openWhatWeDo() {
        val fragment = whatWeDoFragment
        if (fragment == null || fragment.isRemoving) {
            supportFragmentManager.beginTransaction().add(rlContainer.id, WhatWeDoFragment.newInstance(), WhatWeDoFragment::class.java.name)
                .addToBackStack(WhatWeDoFragment::class.java.name).commitAllowingStateLoss()
        }
    }

    /**
     * Creates the selector once and reuses it. A selection stores the option's ordinal, keeping
     * the previous value if it is null, and starts makePayment at once.
     */
    override fun getPaymentOptionSelector(): CallbackPaymentOptionSelector {
        if (!this::callbackPaymentOptionSelector.isInitialized) {
            callbackPaymentOptionSelector = object : CallbackPaymentOptionSelector {
                override fun onPaymentOptionSelected(paymentOption: PaymentOption?) {
                    this@FullTimePartnerActivity.paymentOption = paymentOption?.getOrdinal() ?: this@FullTimePartnerActivity.paymentOption
                    this@FullTimePartnerActivity.makePayment()
                }

                override fun onPaymentModeUpdated() {}

                override fun onPaymentDialogDismiss() {}


                override fun isPaymentOptionSelectable(): Boolean {
                    return true
                }

                override fun onPaymentOptionsRefreshed() {}

                override fun setSelectedPaymentOption(paymentOption: Int) {
                    this@FullTimePartnerActivity.paymentOption = paymentOption
                }

                override fun getSelectedPaymentOption(): Int = this@FullTimePartnerActivity.paymentOption

                override fun getPaymentInfo(): String {
                    return ""
                }

                override fun onPaymentOptionClicked(paymentOption: PaymentOption?) {}

                override fun onPaymentModeConfirmationClicked() {}
            }
        }
        return callbackPaymentOptionSelector
    }

    /**
     * Stores the subscription id for makePayment and adds the payment screen, which shows an
     * amount of 100.0 formatted in Data.autoData's currency. The header is set here because adding
     * the fragment is not committed immediately.
     */
    override fun onSubscriptionSelected(subscriptionId: Int) {
        this.subscriptionId = subscriptionId
        val fragment = paymentMethodsFragment

		if (fragment == null || fragment.isRemoving) {
			tvFullTimePartnerHeader?.let {
				tvFullTimePartnerHeader.text = getString(R.string.refer_earn_screen_btn_bhugtaan_karein)
			}
			supportFragmentManager.beginTransaction().add(
				rlContainer.id,
				PaymentMethodsFragment.newInstance(
					-1,
					getString(R.string.refer_earn_screen_tv_pay_for_full_time_partner),
					true,
					getString(
						R.string.refer_earn_screen_tv_pay_amount_format,
						Utils.formatCurrencyAmount(Data.autoData.currency, 100.0)
					),
					true
				),
				PaymentMethodsFragment::class.java.name
			).addToBackStack(PaymentMethodsFragment::class.java.name).commitAllowingStateLoss()
		}
	}

    override fun onViewReady() {
        tvFullTimePartnerHeader?.let {  it.text = getString(R.string.refer_earn_screen_tv_what_to_do_header) }
    }
    override fun onScreenReady() {
        tvFullTimePartnerHeader?.let {  it.text = getString(R.string.refer_earn_screen_tv_what_we_do_header) }
    }

    /**
     * Sends the chosen subscription, the payment option ordinal and the current location. The
     * response decides which payment path the callback follows.
     */
    private fun makePayment() {
        val paymentParams = hashMapOf<String, String>()
        paymentParams["access_token"] = Data.userData.accessToken
        paymentParams["subscription_id"] = subscriptionId.toString()
        paymentParams["payment_preference"] = paymentOption.toString()
        paymentParams["latitude"] = Data.latitude.toString()
        paymentParams["longitude"] = Data.longitude.toString()
        ApiCommon<BuySubscriptionData>(this)
            .showLoader(true)
            .putDefaultParams(true)
            .execute(
                paymentParams,
                ApiName.MAKE_PARTNER_PAYMENT,
                object : APICommonCallback<BuySubscriptionData>() {
                    override fun onError(
                        t: BuySubscriptionData?,
                        message: String,
                        flag: Int
                    ): Boolean {
                        // After a failed request the pay button no longer responds to clicks.
                        findViewById<AppCompatButton>(R.id.btnPayNow).isClickable = false
                        return false
                    }

                    override fun onSuccess(t: BuySubscriptionData?, message: String, flag: Int) {
                        // A null response body does nothing.
                        t?.let {
                            // The Paytm path records the gateway order id, token and server order
                            // id, then starts a transaction whose callback URL ends with the
                            // gateway order id.
                            if (this@FullTimePartnerActivity.paymentOption == PaymentOption.PAYTM_ALL_IN_ONE.getOrdinal()) {
                                val paymentObject = it.data.getPaymentObject()
                                setPaytmOrderDetails(
                                    paymentObject.orderId,
                                    paymentObject.txnToken,
                                    it.data.orderId
                                )
                                val order = PaytmOrder(
                                    "" + paymentObject.orderId,
                                    Config.getPaytmMid(),
                                    "" + paymentObject.txnToken,
                                    "" + paymentObject.amount,
                                    Config.getPaytmCallbackUrl() + paymentObject.orderId)
                                this@FullTimePartnerActivity.startPaytmTransaction(order)
                            } else if (this@FullTimePartnerActivity.paymentOption == PaymentOption.RAZOR_PAY.getOrdinal()) {
                                // The Razorpay path records the order with the auth order id
                                // converted to Int and loads checkout in the webviewRazorpay view.
                                // Its result arrives through paymentReceiver.
                                setRazorpayOrderDetails(
                                    it.data.orderId,
                                    it.data.razorpayPaymentObject.authOrderId.toInt(),
                                    true
                                )
                                this@FullTimePartnerActivity.startRazorpayPayment(
                                    it.data.razorpayPaymentObject,
                                    this@FullTimePartnerActivity.findViewById<WebView>(R.id.webviewRazorpay),
                                    ""
                                )
                            } else {
                                // Other options finish server-side, so success is the response
                                // flag equal to ACTION_COMPLETE, and a missing partnerId becomes
                                // 0.
                                val success: Boolean = if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == it.flag) {
                                    true
                                } else false
                                this@FullTimePartnerActivity.showPaymentStatusDialog(success, it.data?.partnerId ?: 0)
                            }
                        }
                    }
                })
    }

    /**
     * A new dialog instance is created when none exists or the current one is not visible; show is
     * then called on the stored instance.
     */
    private fun showPaymentStatusDialog(isSuccess: Boolean, partnerId: Int) {
        paymentStatusDialog?.let {
            if (!it.isVisible) {
                paymentStatusDialog = PaymentStatusDialog.newInstance(isSuccess, partnerId)
            }
        } ?: run {
            paymentStatusDialog = PaymentStatusDialog.newInstance(isSuccess, partnerId)
        }
        paymentStatusDialog?.show(supportFragmentManager.beginTransaction(), PaymentStatusDialog::class.java.name)
    }

    /**
     * These lookups use the class-name tags given when each fragment is added.
     */
    private val paymentMethodsFragment: PaymentMethodsFragment?
        get() = supportFragmentManager.findFragmentByTag(PaymentMethodsFragment::class.java.name) as PaymentMethodsFragment?

    private val whatToDoFragment: WhatToDoFragment?
        get() = supportFragmentManager.findFragmentByTag(WhatToDoFragment::class.java.name) as WhatToDoFragment?

    private val whatWeDoFragment: WhatWeDoFragment?
        get() = supportFragmentManager.findFragmentByTag(WhatWeDoFragment::class.java.name) as WhatWeDoFragment?

    override fun getAutoData(): AutoData {
        // Supplies the shared Data.autoData to the base activity.
        return Data.autoData
    }
}

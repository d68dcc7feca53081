/*
 * Shows one shuttle subscription's details in a dialog-style fragment and lets the user buy it.
 * The caller must pass the model through setSubscriptionItem before the view is created, because
 * binding reads that model once in onViewCreated. Proceed opens a cached PaymentOptionDialog, and
 * purchaseSubscription sends the purchase through the view model. The purchase response comes back
 * through an observed LiveData and is shown as an alert. Wallet balance is fetched on each resume
 * and after a purchase, and a successful fetch drops the cached payment dialog so the next one is
 * built from refreshed payment data.
 */
package product.clicklabs.jugnoo.subscriptions.fragment

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.sydedex.utils.DateUtils
import com.mimevo.feed.models.FeedCommonResponse

import kotlinx.android.synthetic.main.subscription_detail_fragment.*

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog
import product.clicklabs.jugnoo.subscriptions.activities.ShuttleSubscriptions
import product.clicklabs.jugnoo.subscriptions.models.ShuttleSubscriptionsModel
import product.clicklabs.jugnoo.subscriptions.models.SubscriptionType
import product.clicklabs.jugnoo.subscriptions.viewmodels.SubscriptionDetailViewModel
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.RoundDialogTheme
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class SubscriptionDetailFragment : RoundDialogTheme(true) {
    private lateinit var viewModel: SubscriptionDetailViewModel
    private lateinit var subscriptionModel: ShuttleSubscriptionsModel
    /**
     * When true the screen is read-only: it shows the used count and hides Proceed.
     */
    private var isOnlyForView: Boolean = false
    private var paymentOptionDialog: PaymentOptionDialog? = null
    private var walletBalanceApi: ApiFetchWalletBalance? = null

    companion object {
        fun newInstance(): SubscriptionDetailFragment {
            return SubscriptionDetailFragment()
        }
    }

    /**
     * Fetched again in onViewCreated; both lookups return the same view-model instance for this
     * fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(
            SubscriptionDetailViewModel::class.java
        )
        super.onActivityCreated(savedInstanceState)

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.subscription_detail_fragment, container, false)
    }

    override fun onResume() {
        // Closes a payment dialog left open, for example when returning from another screen,
        // before the balance is refetched.
        getPaymentOptionDialog()?.takeIf { it.isAdded }?.dismiss()
        fetchWalletBalance(requireActivity())
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProviders.of(this)[SubscriptionDetailViewModel::class.java]

        // Bound to this fragment's lifecycle, so responses are delivered only while it is active.
        viewModel.purchaseResponse().observe(this, Observer { response ->
            showResponseDialog(response)
        })

        setupViews()
    }

    /**
     * Must run before onViewCreated; a later call is not bound to the views.
     */
    fun setSubscriptionItem(pSubsCriptionItemMode: ShuttleSubscriptionsModel,
                            isOnlyForView: Boolean) {
        this.subscriptionModel = pSubsCriptionItemMode;
        this.isOnlyForView =isOnlyForView;
    }

    private fun setupViews() {
        bindSubscriptionDetails();
    }

    private fun bindSubscriptionDetails() {
        // Without a model nothing is bound and the views keep their layout defaults.
        if (!this::subscriptionModel.isInitialized) return

        tv_subscription_namee.text = subscriptionModel.name
        tvDaysValue.text = subscriptionModel.days.toString()
        tvRidesValue.text = subscriptionModel.rides.toString()
        tvRoutesValue.text = subscriptionModel.routes
        // The stored expiry date is converted to local time and shown as a date only.
        tvExpiryValue.text = DateUtils.getInstance().convertToLocal(subscriptionModel.expiryDate, DateUtils.STANDARD_DATE_ONLY_FORMAT);
        // Terms arrive as HTML markup and are rendered as styled text.
        tvTermsValue.text =  Html.fromHtml(subscriptionModel.terms)
        val currency =
            Utils.getCurrencySymbol(Data.autoData.currency)
        // Currency symbol, a space, then the raw amount, with no further number formatting.
        tvCostValue.text = "$currency ${subscriptionModel.amount}"

        btProceed.setOnClickListener {
             showPaymentOptions(this@SubscriptionDetailFragment,it);
         }

        if(isOnlyForView) {
            tvUsedTimes.text = resources.getString(R.string.shuttle_subscription_screen_tv_no_of_used_format_view,subscriptionModel.usedCount)
            btProceed.visibility = View.GONE
            ly_used_count.visibility = View.VISIBLE
        }
        else{
            btProceed.visibility = View.VISIBLE;
            tvExpiryValue.visibility =View.VISIBLE;
            ly_used_count.visibility = View.GONE
        }

        // The expiry row is hidden only for the ride-type plan with expiryDays of 1; for example
        // ride type with expiryDays 2, or any other type with 1, still shows it.
        val lyExpiry = lyExpiryDate
        val isItPassType = subscriptionModel.type == SubscriptionType.RIDE_TYPE.pType
        val isExpiryDaysIsEqualToOne = subscriptionModel.expiryDays == 1
        if (isItPassType && isExpiryDaysIsEqualToOne) {
            lyExpiry.visibility = View.GONE
        } else {
            lyExpiry.visibility = View.VISIBLE

        }
     }


    /**
     * The dialog is shown through the activity's fragment manager, not this fragment's child
     * manager.
     */
    private fun showPaymentOptions(fragment: SubscriptionDetailFragment, view: View?){
        fragment.getPaymentOptionDialog()?.show(
            fragment.requireActivity().supportFragmentManager.beginTransaction(),
            PaymentOptionDialog::class.java.name
        )
    }

    /**
     * The dialog is dismissed first so it is not left over the result alert; the outcome arrives
     * later through purchaseResponse.
     */
    fun purchaseSubscription(){
        getPaymentOptionDialog()?.takeIf { it.isAdded }?.dismiss()
        viewModel.buySubscription(subscriptionModel, Data.userData.accessToken)
        // Skipped when the activity is closing or this fragment is detached, because the balance
        // call needs a live activity.
        if (!requireActivity().isFinishing && isAdded) {
            fetchWalletBalance(requireActivity())
        }
    }

    /**
     * Created once with Stripe cards as the default option and reused until a balance refresh
     * clears it.
     */
    fun getPaymentOptionDialog(): PaymentOptionDialog? {
        if (paymentOptionDialog == null) {
            paymentOptionDialog = PaymentOptionDialog.newInstance(
                PaymentOption.STRIPE_CARDS.ordinal,
                getString(R.string.shuttle_subscription_screen_tv_buy_subs)
            )
        }

        return paymentOptionDialog
    }

    private fun fetchWalletBalance(activity: Activity) {
        try {
            // The API helper and its callback are built on first use and reused, so later calls
            // only trigger getBalance.
            if (walletBalanceApi == null) {
                    walletBalanceApi = ApiFetchWalletBalance(activity, object : ApiFetchWalletBalance.Callback {
                        override fun onNoRetry(view: View) {
                        }

                        override fun onRetry(view: View) {
                        }

                        override fun onSuccess() {
                            try {
                                // Clearing the cache makes getPaymentOptionDialog build a fresh
                                // dialog that reflects the refreshed payment data.
                                paymentOptionDialog = null
                                MyApplication.getInstance().getAppManager().refreshPaymentData(null)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onFailure() {}
                        override fun onFinish() {}

                    })

            }
            walletBalanceApi?.getBalance(false)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On success, closing the alert refreshes the host screen, sends it home when its mode is set,
     * then closes this dialog; on any other flag the alert closes and this dialog stays open.
     */
    private fun showResponseDialog(response: FeedCommonResponse) {
        if (response.flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
            DialogPopup.alertPopupWithListener(activity, "", response.message) {
                // Guards against the fragment dialog having closed or a different host activity.
                if(isDialogActive() && requireActivity() is ShuttleSubscriptions) {
                    (activity as ShuttleSubscriptions).onResume()
                    if((activity as ShuttleSubscriptions).getMode()) {
                        (activity as ShuttleSubscriptions).goHome();
                    }
                    getDialogFragment().dismiss()
                }
            }
        } else {
            DialogPopup.alertPopupWithListener(activity, "", response.message) {}
        }
    }
}

/*
 * Hosts the shuttle subscription screens and supplies the payment-option callback that they use.
 * onCreate reads the launch extras and wires the back and skip buttons. It then puts either the
 * purchase list or the subscriptions list into R.id.container, depending on the mode extra. The
 * paymentOptionSelector object keeps the chosen option in Data.autoData. Once the payment mode is
 * updated, it asks the detail fragment shown under this activity's localClassName tag to purchase.
 * Skipping and goHome leave the whole task for the home or car-finding screen.
 */
package product.clicklabs.jugnoo.subscriptions.activities

import android.os.Bundle
import android.view.View

import androidx.core.app.ActivityCompat

import com.google.android.gms.maps.model.LatLng
import com.mimevo.home.CallbackPaymentOptionSelector

import kotlinx.android.synthetic.main.shuttle_subscriptions_activity.*

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.apis.ApiUpdateClientId
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarActivity
import product.clicklabs.jugnoo.subscriptions.fragment.ShuttleSubscriptionsFragment
import product.clicklabs.jugnoo.subscriptions.fragment.SubscriptionDetailFragment
import product.clicklabs.jugnoo.subscriptions.fragment.purchasesubscriptions.fragment.PurchaseSubscriptions
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

class ShuttleSubscriptions : BaseAppCompatActivity(), PaymentOptionDialog.Callback {

    /**
     * Set only when the launch intent carries access_token; otherwise it stays uninitialized,
     * which hasAccessToken guards against.
     */
    lateinit var mAccessToken: String
    // true opens the purchase screen and closes the task on back
    private var mode: Boolean = false
    private var subscriptionsFragment: ShuttleSubscriptionsFragment = ShuttleSubscriptionsFragment.newInstance()
    private var purchaseFragment: PurchaseSubscriptions = PurchaseSubscriptions.newInstance()

    /**
     * Returned by getPaymentOptionSelector; it reads and writes the shared
     * Data.autoData.paymentOptionId, so the choice lives outside this activity.
     */
    private val paymentOptionSelector = object : CallbackPaymentOptionSelector {
        override fun getSelectedPaymentOption(): Int {
            return Data.autoData.paymentOptionId
        }

        override fun setSelectedPaymentOption(paymentOption: Int) {
            Data.autoData.paymentOptionId = paymentOption
        }

        override fun getDisplayText(): String {
            return ""
        }

        override fun onPaymentModeConfirmationClicked() {
            TODO("Not yet implemented")
        }

        override fun isShuttleEnabled(): Boolean {
            // Gives false when autoData is null.
            return Data.autoData?.isShuttleEnabled ?: false
        }

        override fun onPaymentDialogShown() {
            // don't do anything
        }

        override fun onPaymentOptionClicked(paymentOption: PaymentOption?) {

        }

        // Stores the option's ordinal as the id, the same field getSelectedPaymentOption reads
        // back.
        override fun onPaymentOptionSelected(paymentOption: PaymentOption?) {
            Data.autoData.paymentOptionId = paymentOption!!.getOrdinal()

        }

        override fun onPaymentDialogDismiss() {

        }

        // Both adapters show SubscriptionDetailFragment with this activity's localClassName as its
        // tag, so this lookup reaches that dialog; nothing happens if no fragment with that tag is
        // showing or it is another type.
        override fun onPaymentModeUpdated() {
            (supportFragmentManager.findFragmentByTag(localClassName) as? SubscriptionDetailFragment)?.purchaseSubscription()

        }


    }

    private fun readIntentExtras() {
        if (intent.hasExtra("access_token")) {
            mAccessToken = intent.getStringExtra("access_token")!!
        } else {
            Data.userData.accessToken
        }

        // bt_skip is shown only when skip_feedback is present and true; an absent or false extra
        // hides it.
        if (intent.hasExtra("skip_feedback")) {
            val skipFeedback: Boolean = intent.getBooleanExtra("skip_feedback", false)
            if (skipFeedback) {
                bt_skip.visibility = View.VISIBLE
            } else if (!skipFeedback) {
                bt_skip.visibility = View.GONE
            }
        } else {
            bt_skip.visibility = View.GONE
        }

        // A missing extra gives false, which selects the subscriptions list.
        mode = intent.getBooleanExtra("mode", false)
    }

    private fun setupViews() {
        bt_back.setOnClickListener {
            onBackPressed()
        }
        tv_title.text = getString(R.string.shuttle_subscription_screen_tv_subs_plans)

        bt_skip.setOnClickListener {
            // redirect to home activity
            goHome()
        }

    }

    private fun showFragment() {
        if (mode) {
            // redirect to purchase subscriptions
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, purchaseFragment)
                    .commit()
        } else if (!mode) {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, subscriptionsFragment)
                    .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shuttle_subscriptions_activity)
        // Only on first creation; after recreation the fragment manager restores the container
        // fragment and these steps are skipped, so mode keeps its default false.
        if (savedInstanceState == null) {
            readIntentExtras()
            setupViews()
            showFragment()
        }

    }

    public override fun onResume() {
        super.onResume()
        MyApplication.getInstance().setCurrentActivity(this)
        // Reruns the list fragment's resume work each time this activity comes back to the front,
        // but only while that fragment is attached.
        if (subscriptionsFragment.isAdded) {
            subscriptionsFragment.onResume()
        }
    }

    fun hasAccessToken(): Boolean {
        // The isInitialized check avoids the exception a lateinit read throws when access_token
        // was never passed.
        return if (this::mAccessToken.isInitialized && mAccessToken.isNotEmpty()) {
            true
        } else {
            false
        }
    }

    fun goHome() {
        // setClass changes and returns this activity's own launch intent, so its extras travel to
        // the next screen.
        val intent = this.intent.setClass(this, HomeActivity::class.java)
        // Users with roadStatusEnabled 0 and P2P enabled go to FindACarActivity instead of home.
        if (Data.userData.roadStatusEnabled == 0 && Data.userData.isP2PEnabled()) {
            intent.setClass(this, FindACarActivity::class.java)
        }
        startActivity(intent)
        // Finishes this activity and those below it in the same task, so back can't return here.
        ActivityCompat.finishAffinity(this)
        // Marks the autos client as current, passing the position held in Data, and also saves it
        // in Prefs.
        ApiUpdateClientId().updateClientId(Config.getAutosClientId(), LatLng(Data.latitude, Data.longitude))
        Prefs.with(this).save("last_opened_client_id", Config.getAutosClientId())

    }

    override fun onBackPressed() {
        // In purchase mode, back closes the whole task rather than only this activity.
        if (mode) {
            finishAffinity()
        } else if (!mode) {
            super.onBackPressed()
        }
    }

    override fun getPaymentOptionSelector(): CallbackPaymentOptionSelector {
        return paymentOptionSelector
    }

    /**
     * Exposes mode: true for the purchase screen, false for the subscriptions list.
     */
    fun getMode(): Boolean {
        return mode
    }

}

/*
 * Hosts the payment-method picker by inflating its layout, running injection and then placing a
 * PaymentMethodsFragment into R.id.container, but only on a fresh start.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.activities

import android.os.Bundle

import dagger.android.AndroidInjection

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.payment.fragments.PaymentMethodsFragment
import product.customer.alfa.R

class P2PPaymentActivity : BaseAppCompatActivity() {

    private var paymentMethodsFragment: PaymentMethodsFragment = PaymentMethodsFragment.create()

    private fun showPaymentMethods() {
        supportFragmentManager.beginTransaction().replace(R.id.container, paymentMethodsFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_acar_payment_activity)
        AndroidInjection.inject(this)

        setStatusBarColor()

        // A fresh launch has a null bundle and commits the replace. On recreation the bundle is
        // non-null, so the elvis short-circuits and the fragment the manager restored is kept.
        savedInstanceState ?: showPaymentMethods()
    }
}

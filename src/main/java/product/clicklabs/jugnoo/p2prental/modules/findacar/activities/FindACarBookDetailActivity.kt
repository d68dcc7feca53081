/*
 * Hosts FindACarBookDetailFragment and owns one TransactionUtils. TransactionUtils reaches into
 * that fragment whenever live tracking has to be opened, refreshed or closed.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.activities

import android.os.Bundle
import dagger.android.AndroidInjection
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.FindACarBookDetailFragment
import product.customer.alfa.R

/** One booking: its vehicle, request, payment, ride status and the live tracking of its delivery. */
class FindACarBookDetailActivity : BaseAppCompatActivity() {

    /**
     * Built with the activity at construction time. It looks fragments up only when its methods
     * run, so it works even though it exists before the layout does.
     */
    private val transactionUtils = TransactionUtils(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_a_car_book_detail_activity)
        AndroidInjection.inject(this)
        setStatusBarColor()
        // Added only on a fresh start, because a recreated activity gets its fragment back from
        // the fragment manager. TransactionUtils finds it in R.id.container either way.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, FindACarBookDetailFragment.createInstance()).commit()
        }
    }

    /** Opens, refreshes and closes the live tracking inside this screen. */
    fun getTransactionUtils(): TransactionUtils = transactionUtils
}

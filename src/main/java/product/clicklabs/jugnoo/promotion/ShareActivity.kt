/*
 * Hosts the referral screens in one container. onCreate adds ReferralsFragment once, tagged with
 * its class name, and openReferralTxnFragment pushes a ReferralTxnFragment list over it with a
 * back-stack entry. As the ReferralTxnFragment.Callback, the activity answers getTransactions from
 * the ReferralsFragment it finds by that tag. The toolbar title follows the top screen: each list
 * sets it when pushed, and back resets it when it pops the list.
 */
package product.clicklabs.jugnoo.promotion

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.promotion.fragments.ReferralTxnFragment
import product.clicklabs.jugnoo.promotion.fragments.ReferralsFragment
import product.customer.alfa.R

/**
 * The free-rides screen: the user's referral code with its ways to share it, the referral totals,
 * and the lists behind them. Opened with "isForC2D", it goes straight to referring a driver.
 */
class ShareActivity : BaseAppCompatActivity(), ReferralTxnFragment.Callback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops here when redirectIfSessionLost answers true, before any layout or fragment is set
        // up.
        if (HomeActivity.redirectIfSessionLost(this)) return
        setContentView(R.layout.activity_share)
        findViewById<TextView>(R.id.textViewTitle).setText(R.string.referrals_screen_tv_free_rides)
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { onBackPressed() }
        // Runs only on a fresh start. After recreation the fragment manager restores
        // ReferralsFragment itself, and adding it again would put a second copy under the same
        // tag.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, ReferralsFragment.newInstance(intent.getBooleanExtra("isForC2D", false)),
                    ReferralsFragment::class.java.name)
                .commit()
        }
    }

    override fun onResume() {
        super.onResume()
        onResumeChecks()
    }

    /**
     * Looked up by tag on every read instead of held, so it finds the current instance after
     * recreation. It is null until the fragment is added.
     */
    private val referralsFragment: ReferralsFragment?
        get() = supportFragmentManager.findFragmentByTag(ReferralsFragment::class.java.name) as ReferralsFragment?

    /** The users who signed up with the user's code, ranked as they joined. */
    fun openLeaderboard() {
        openReferralTxnFragment(0)
    }

    /** A list behind the totals: 0 the referred users, 1 all credits, 2 today's credits. */
    fun openReferralTxnFragment(state: Int) {
        // The list is added over the totals rather than replacing them, so ReferralsFragment stays
        // attached for getTransactions.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.left_in, R.anim.left_out)
            .add(R.id.container, ReferralTxnFragment.newInstance(state), ReferralTxnFragment::class.java.name)
            .addToBackStack(ReferralTxnFragment::class.java.name)
            .commit()
        // Example: state 1 gives the cash-earned title; 2, or any number other than 0 and 1, falls
        // to the earned-today title.
        findViewById<TextView>(R.id.textViewTitle).text = getString(
            when (state) {
                0 -> R.string.referrals_screen_tv_referrals
                1 -> R.string.referrals_screen_cash_earned
                else -> R.string.referrals_screen_tv_earned_today
            }
        )
    }

    /**
     * Empty when the fragment isn't found or its answer is null.
     */
    override fun getTransactions(state: Int): List<Any> = referralsFragment?.getReferralListByState(state) ?: emptyList()

    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            // The totals page lies under any pushed list, so its title comes back.
            findViewById<TextView>(R.id.textViewTitle).setText(R.string.referrals_screen_tv_free_rides)
        } else {
            finish()
            // The same left pair the pushed lists play when they are popped.
            overridePendingTransition(R.anim.left_in, R.anim.left_out)
        }
    }
}

/*
 * Opens either the one-time or the weekly recurring-ride fragment, chosen by a Recurring value the
 * caller puts in a bundle extra. Both the extra and the value inside it are keyed by class name,
 * and the same bundle becomes the once fragment's arguments. The choice happens only on first
 * creation; after recreation the fragment manager restores what was shown.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.activities

import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Constants.Recurring
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.RecurringOnceFragment
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.RecurringWeeklyFragment
import product.customer.alfa.R

class RecurringActivities : BaseAppCompatActivity() {
    private lateinit var mRecurringType: Recurring
    private var onceFragment: RecurringOnceFragment = RecurringOnceFragment.newInstance()
    private var weeklyFragment: RecurringWeeklyFragment = RecurringWeeklyFragment.newInstance()

    /**
     * Precondition: the intent must carry the bundle with a Recurring entry. Otherwise
     * mRecurringType is never assigned, and reading the lateinit property throws.
     */
    private fun getRecurringType(): Recurring {
        if (intent.hasExtra(RecurringActivities::class.java.name)) {
            val pBundle = intent.getBundleExtra(RecurringActivities::class.java.name)
            if (pBundle != null) {
                if (pBundle.containsKey(Recurring::class.java.name)) {
                    mRecurringType = pBundle.getSerializable(Recurring::class.java.name)
                    as Recurring
                }
            }
        }
        return mRecurringType
    }

    private fun setupFragment() {
        val type = getRecurringType()

        // The once fragment reads the past ride from the same bundle, under its own class name.
        onceFragment.arguments = intent.getBundleExtra(RecurringActivities::class.java.name)
        when (type) {
            Recurring.RECURRINGONCE -> openFragment(false, onceFragment)
            Recurring.RECURRINGWEEK -> openFragment(pFragment = weeklyFragment)
        }

    }

    /**
     * Shows a DialogFragment as a dialog only when pOpenFragmentAsDialog is true; every other
     * case, including a non-dialog fragment with the flag set, replaces the container. Both
     * current callers pass false, so both fragments go into the container.
     */
    private fun openFragment(pOpenFragmentAsDialog: Boolean = false, pFragment: Fragment) {
        if (pOpenFragmentAsDialog) {
            if (pFragment is DialogFragment) {
                pFragment.show(supportFragmentManager, pFragment.javaClass.name)
            } else {
                supportFragmentManager.beginTransaction().replace(R.id.container, pFragment).commit()
            }
        } else if (!pOpenFragmentAsDialog) {
            supportFragmentManager.beginTransaction().replace(R.id.container, pFragment).commit()
        }
    }


    override fun onCreate(pSavedInstanceState: Bundle?) {
        super.onCreate(pSavedInstanceState)
        setContentView(R.layout.activity_schedule_recurring)
        if (pSavedInstanceState == null) {
            setupFragment()
        }
    }

}

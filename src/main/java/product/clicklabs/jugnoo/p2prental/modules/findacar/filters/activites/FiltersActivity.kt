/*
 * Hosts one FiltersFragment in the container view and hands it out through filtersFragment(),
 * which FilterAdapter reaches via the activity context.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.filters.activites

import android.os.Bundle
import dagger.android.AndroidInjection
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.filters.fragments.FiltersFragment
import product.customer.alfa.R

class FiltersActivity : BaseAppCompatActivity() {

    /**
     * Prefers the fragment restored into the container after recreation, so callers reach the one
     * actually shown and not a detached new instance.
     */
    private val mDefaultFragment : FiltersFragment by lazy { supportFragmentManager.findFragmentById(R.id.container) as? FiltersFragment ?: FiltersFragment.newInstance() }

    private fun addFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, mDefaultFragment).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filters_activity)

        AndroidInjection.inject(this)
        super.setStatusBarColor()

        // On restore, the fragment manager re-adds the fragment itself.
        if (savedInstanceState == null) {
            addFragment()
        }
    }

    fun filtersFragment() = mDefaultFragment
}

/*
 * Hosts FindACarFragment in R.id.container inside a DrawerLayout that the base activity's
 * setupDrawer wires up. onMenuClick opens that drawer from its start edge.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.activities

import android.os.Bundle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import dagger.android.AndroidInjection
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.FindACarFragment
import product.customer.alfa.R

/** The search form of car rental: where and when to pick a car up. Its menu icon opens the app's menu. */
class FindACarActivity : BaseAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.find_a_car_activity)
        // Injection runs after setContentView, so injected fields are usable only from this line
        // on.
        AndroidInjection.inject(this)
        setStatusBarColor()
        setupDrawer(this, findViewById<DrawerLayout>(R.id.drawerLayout))
        // Only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and replacing it again would throw away its saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, FindACarFragment.newInstance()).commit()
        }
    }

    /**
     * The drawer is looked up again on every click rather than cached.
     */
    fun onMenuClick() {
        findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
    }
}

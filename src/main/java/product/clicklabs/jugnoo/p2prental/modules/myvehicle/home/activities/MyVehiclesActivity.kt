/*
 * Hosts the vehicle list screen. On creation it sets the layout, injects dependencies, styles the
 * status bar and attaches the navigation drawer. On first creation only, it puts
 * MyVehiclesFragment into the container.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.activities

import android.content.Intent
import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import dagger.android.AndroidInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.fragments.MyVehiclesFragment
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R
import retrofit2.Retrofit

class MyVehiclesActivity : BaseAppCompatActivity() {
    @Inject
    lateinit var retrofit: Retrofit

    /**
     * Push intents are only logged on this screen.
     */
    override fun handlePushIntent(pResponse: Intent) {
        Log.d("Push ", "Hnd")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_vehicle_activity)
        // Injection runs after setContentView, so retrofit cannot be read before this line.
        AndroidInjection.inject(this)
        setStatusBarColor()
        super.setStatusBarColor()
        super.setupDrawer(this, findViewById<DrawerLayout>(id.drawerLayout))

        // After recreation the fragment manager restores the earlier fragment, so replacing it
        // again would throw away that restored instance.
        if (savedInstanceState == null) {
            replaceFragment()
        }
    }

    private fun replaceFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /**
     * A new fragment is built with every activity instance, but it is only attached on first
     * creation.
     */
    private var fragment = MyVehiclesFragment.newInstance()
}

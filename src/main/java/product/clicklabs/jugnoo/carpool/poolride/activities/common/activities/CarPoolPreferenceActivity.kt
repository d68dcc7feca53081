/*
 * Screen that hosts the carpool preferences fragment under a custom action bar whose back button
 * finishes the activity. onCreate sets the layout, fills the toolbar title, registers with
 * MyApplication and then replaces the container with the fragment.
 */
package product.clicklabs.jugnoo.carpool.poolride.activities.common.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import java.util.Locale

import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.CarPoolPreferenceFragments
import product.customer.alfa.R

class CarPoolPreferenceActivity : BaseAppCompatActivity() {
    private val fragment = CarPoolPreferenceFragments.newInstance()


    private fun setupToolbar() {
        val title = getString(R.string.carpool_screen_tv_preferences)
        setTitle(title)
        //back
        findViewById<AppCompatImageView>(product.clicklabs.jugnoo.R.id.bt_back).setOnClickListener { view: View -> onBackClicked(this, view) }
    }

    private fun onBackClicked(activity: CarPoolPreferenceActivity, view: View) {
        activity.finish()
    }

    /**
     * Only a lowercase first character is changed, using the default locale's title case; for
     * example, "preferences" becomes "Preferences". The isNotEmpty check is needed because get(0)
     * would fail on an empty title, which is shown as is.
     */
    @SuppressLint("DefaultLocale")
    fun setTitle(pTitle: String) {
        var textviewTitle: String = pTitle
        val textView = findViewById<TextView>(product.clicklabs.jugnoo.R.id.actionbar_title)
        if (pTitle.isNotEmpty()) {
            val first = pTitle.get(0)
            textviewTitle = (if (Character.isLowerCase(first)) first.titlecase(Locale.getDefault()) else first.toString()) + pTitle.substring(1)
        }
        textView.text = textviewTitle

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pool_preferences)
        setupToolbar()
        MyApplication.getInstance().registerActivity(this@CarPoolPreferenceActivity)
        if (supportFragmentManager != null) {
            addFragment()
        }
    }

    /**
     * Runs on every onCreate, including recreation, so the instance built with this activity
     * replaces any fragment the manager restored.
     */
    private fun addFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}

/*
 * Hosts FeedbackFragment in the container of the rental feedback layout, running injection and
 * setting the status bar colour when created.
 */
package product.clicklabs.jugnoo.p2prental.modules.feedback.activities

import android.os.Bundle
import dagger.android.AndroidInjection
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.p2prental.modules.feedback.fragments.FeedbackFragment
import product.customer.alfa.R

/**
 * Activity hosting the feedback screen for peer to peer rental
 *
 */
class FeedbackActivity : BaseAppCompatActivity() {

    /**
     * Created with each activity instance, but only added on a first start.
     */
    private var feedbackFragment = FeedbackFragment.newInstance()


    private fun showFeedbackFragment() {
        supportFragmentManager.beginTransaction()
            .add(R.id.container, feedbackFragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p2_prental_feedback_activity)
        AndroidInjection.inject(this)
        super.setStatusBarColor()
        // After recreation the fragment manager restores the earlier fragment, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            showFeedbackFragment()
        }
    }

}

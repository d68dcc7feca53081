/*
 * Follows a cold start from the launcher. It resolves the single launcher activity from the
 * manifest, starts it, and then builds each next screen from the intent the one before it started.
 * Skipping the operator entry must store the app's own operator_token in preferences. The splash
 * screen that follows must show SplashFragment in its container with a retry button. The steps
 * only work in this order, since each activity depends on the intent its predecessor started.
 */
package product.clicklabs.jugnoo

import android.app.Activity
import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.splash.fragments.SplashFragment
import product.customer.alfa.R

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherEntryAsksForTheOperatorFirstThenStartsTheSplashScreen() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails if the manifest declares no launcher activity or more than one.
        val resolved = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        assertEquals(SplashNewActivity::class.java.name, resolved.name)

        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(resolved.name) as Class<out Activity>
        val first = Robolectric.buildActivity(activityClass, launcher).setup().get()
        // No operator's code yet: its screen comes first, and Skip keeps the app's own token.
        val operatorIntent = shadowOf(first).nextStartedActivity
        assertEquals(EnterOperatorActivity::class.java.name, operatorIntent.component!!.className)
        val operator = Robolectric.buildActivity(EnterOperatorActivity::class.java, operatorIntent).setup().get()
        operator.findViewById<View>(R.id.tvSkip).performClick()
        // Skip must store the token from the app's own string resource under operator_token.
        assertEquals(app.getString(R.string.operator_token), Prefs.with(app).getString("operator_token", ""))

        // Built from the intent that the operator screen started after Skip.
        val activity = Robolectric.buildActivity(SplashNewActivity::class.java, shadowOf(operator).nextStartedActivity).setup().get()
        val splash = activity.supportFragmentManager.findFragmentById(R.id.flContainer)
        assertTrue(splash is SplashFragment)
        assertNotNull(splash!!.requireView().findViewById(R.id.bRetry))
    }
}

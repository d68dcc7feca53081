package product.clicklabs.jugnoo

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import product.clicklabs.jugnoo.splash.fragments.SplashFragment
import product.customer.alfa.R

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherEntryStartsTheSplashScreen() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val resolved = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        assertEquals(SplashNewActivity::class.java.name, resolved.name)

        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(resolved.name) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, launcher).setup().get() as AppCompatActivity

        val splash = activity.supportFragmentManager.findFragmentById(R.id.flContainer)
        assertTrue(splash is SplashFragment)
        assertNotNull(splash!!.requireView().findViewById(R.id.bRetry))
    }
}

/*
 * Checks the tutorial pager that TutorialInfoDialog.showAddToll opens over the home screen. signIn
 * registers a user with the test server, or saves a given auth key instead, and sets
 * Data.userData; home starts HomeActivity. One test steps through the server's pages with the next
 * arrow until the dialog closes. The other clears the server's users so the request is refused,
 * and checks that only the loading dialog appears and then goes away.
 */
package product.clicklabs.jugnoo.home

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.home.dialogs.TutorialInfoDialog
import product.customer.alfa.R

class TutorialTest : AppTest() {

    /**
     * When an authKey is passed, sign-up is skipped and that key is saved as is.
     */
    private fun signIn(phone: String, authKey: String? = null) {
        AccessTokenGenerator.saveAuthKey(app, authKey ?: signUp(phone, "Asha"))
        Data.userData = UserData(AccessTokenGenerator.getAccessTokenPair(app).first, 1, "Asha", phone, "")
    }

    private fun home(): HomeActivity = start(HomeActivity::class.java).get()

    @Test
    fun tutorialPagerShowsTheServersPagesAndNextWalksThem() {
        signIn("+16505550201")
        TutorialInfoDialog.showAddToll(home(), LatLng(30.7, 76.7))
        waitUntil("the pager") { latestDialog()?.findViewById<View>(R.id.viewPagerInfo) != null }
        val dialog = latestDialog()!!
        val pager = dialog.findViewById<ViewPager>(R.id.viewPagerInfo)
        assertEquals(3, pager.adapter!!.count)
        assertEquals("Book in a few taps", pager.getChildAt(0).findViewById<TextView>(R.id.tvInfoTitle).text.toString())

        // Two taps move from page 0 to page 2; a third tap on the last page closes the dialog.
        click(dialog.findViewById(R.id.ivNext))
        click(dialog.findViewById(R.id.ivNext))
        assertEquals(2, pager.currentItem)
        click(dialog.findViewById(R.id.ivNext))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun tutorialPagerShowsNothingWhenTheServerRefuses() {
        signIn("+16505550202")
        val home = home()
        waitUntil("the home data") { Data.autoData.banners.isNotEmpty() }
        // With the server's users cleared, the saved token no longer matches anyone, so the
        // tutorial request is refused.
        server.usersByPhone.clear()
        TutorialInfoDialog.showAddToll(home, LatLng(30.7, 76.7))
        waitUntil("the loader") { latestDialog()?.findViewById<View>(R.id.textViewLoading) != null }
        val loader = latestDialog()!!
        waitUntil("the answer") { !loader.isShowing }
        // The loader is still the latest dialog, which shows that no pager dialog opened after it.
        assertTrue(latestDialog() === loader)
    }
}

/*
 * Drives three video screens on StandInPlayer. StandInPlayer.latest holds the newest player and is
 * cleared before each screen, so a wait cannot match an earlier player. The tutorial takes its id
 * from a watch URL, shows its label, and finishes at the video's end, setting the skipped
 * preference. The banner takes its id from a short link and closes by hand. A split-fare push that
 * arrives while a banner plays finishes it.
 */
package product.clicklabs.jugnoo.youtube

import com.google.android.youtube.player.StandInPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

/** The video screens, on the player stand-in: a tutorial that closes at its end, a banner video closed by hand, a partner video. */
class VideoTest : AppTest() {

    @Test
    fun aTutorialPlaysAndClosesAtItsEndAndABannerVideoClosesByHand() {
        StandInPlayer.latest = null
        val tutorial = start(YoutubeVideoActivity::class.java,
            YoutubeVideoActivity.createIntent(app, "https://www.youtube.com/watch?v=abcDEF12345", true, "How to book")).get()
        waitUntil("the tutorial plays") { StandInPlayer.latest?.playing == true }
        // The id is the v parameter of the watch URL.
        assertEquals("abcDEF12345", StandInPlayer.latest!!.videoId)
        assertEquals("How to book", text(tutorial.window.decorView, R.id.tvVideoLabel))
        StandInPlayer.latest!!.end()
        waitUntil("the tutorial closes") { tutorial.isFinishing }
        // Ending the tutorial records the skipped preference.
        assertTrue(Prefs.with(app).getBoolean("sp_youtube_tutorial_skipped", false))

        StandInPlayer.latest = null
        val banner = start(YoutubeVideoActivityForBanners::class.java,
            YoutubeVideoActivityForBanners.createIntent(app, "https://youtu.be/xyzXYZ98765", false, "New shuttles")).get()
        // Here the id is the path of the short link.
        waitUntil("the banner video loads") { StandInPlayer.latest?.videoId == "xyzXYZ98765" }
        click(banner.findViewById(R.id.ivClose))
        // Close finishes the screen at once, with no wait.
        assertTrue(banner.isFinishing)

        // A partner type's video, full screen.
        start(product.clicklabs.jugnoo.promotion.YoutubeVideoFullScreenActivity::class.java,
            product.clicklabs.jugnoo.promotion.YoutubeVideoFullScreenActivity.createIntent(app, "partner12345"))
        // The full-screen partner screen takes a bare video id, not a URL.
        waitUntil("the partner video") { StandInPlayer.latest?.videoId == "partner12345" }
    }

    @Test
    fun aRequestThatArrivesWhileABannerVideoPlaysClosesIt() {
        openHome("+16505550901")
        // Ravi only signs up, and his access token is derived as in the split-fare tests.
        val ravi = product.clicklabs.jugnoo.utils.SHA256Convertor.getSHA256String(signUp("+16505550902", "Ravi")
            + product.clicklabs.jugnoo.config.Config.getAuthSecretKey())
        StandInPlayer.latest = null
        val banner = start(YoutubeVideoActivityForBanners::class.java,
            YoutubeVideoActivityForBanners.createIntent(app, "https://youtu.be/xyzXYZ98765", false, "New shuttles")).get()
        waitUntil("the banner video loads") { StandInPlayer.latest?.videoId == "xyzXYZ98765" }
        // Ravi asks the rider watching to split a fare.
        notificationAfter("the request") {
            // The invitation targets the rider who has home open, and that push is what finishes
            // the banner.
            post("/split_fare/add_user", "access_token" to ravi, "engagement_id" to "801", "phone_no" to "+16505550901")
        }
        waitUntil("the video closes") { banner.isFinishing }
    }
}

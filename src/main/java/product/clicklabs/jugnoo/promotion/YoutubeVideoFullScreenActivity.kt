/*
 * Plays one YouTube video full screen, given its id through an intent extra. createIntent stores
 * the id under "VIDEO_ID", and onCreate reads it back. onCreate then sets the layout and
 * initializes the player view with an API key from Prefs, falling back to a string resource,
 * passing this activity as the listener. onInitializationSuccess then loads the video. Both
 * onCreate and getYouTubePlayerProvider reach the player view through a shared id-to-view cache.
 */
package product.clicklabs.jugnoo.promotion

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.youtube.YouTubeFailureRecoveryActivity

class YoutubeVideoFullScreenActivity : YouTubeFailureRecoveryActivity() {

    private var videoId: String? = null

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // When the player was restored it is left alone, so it keeps its earlier video state.
        if (!wasRestored) {
            // Without an id, because the extra was absent or empty, the player stays idle.
            if (!TextUtils.isEmpty(videoId)) {
                player.loadVideo(videoId)
                // Only API level 26 exactly gets the minimal style; every other level keeps the
                // default style.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
                }
                player.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                    override fun onLoading() {

                    }

                    override fun onAdStarted() {

                    }

                    override fun onError(errorReason: YouTubePlayer.ErrorReason) {

                    }

                    override fun onLoaded(videoId: String) {

                    }

                    override fun onVideoEnded() {

                    }

                    override fun onVideoStarted() {

                    }
                })
                player.cueVideo(videoId)
            }
        }
    }

    companion object {
        /**
         * @param context Context
         * @param videoId String
         * @return Intent
         */
        fun createIntent(context: Context, videoId: String): Intent {
            // The key must match the one onCreate checks, or videoId stays null.
            return Intent(context, YoutubeVideoFullScreenActivity::class.java)
                    .putExtra("VIDEO_ID", videoId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("VIDEO_ID")) {
            videoId = intent.getStringExtra("VIDEO_ID")
        }
        setContentView(R.layout.activity_youtube_full_screen_video)
        (findCachedView<YouTubePlayerView>(R.id.youtube_view) as YouTubePlayerView)
                .initialize(Prefs.with(this)
                        .getString("customer_youtube_api_key", getString(R.string.youtube_api_key)), this)

    }

    /**
     * Returns the same cached view that onCreate initialized, so it is only valid after
     * setContentView.
     */
    override fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findCachedView<YouTubePlayerView>(R.id.youtube_view) as YouTubePlayerView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A lookup that yields null is repeated on the next call, because getOrPut treats a null value
     * as absent.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    private inline fun <reified T : View> findCachedView(id: Int):T? =
            viewCache?.getOrPut(id) { findViewById<T>(id) } as T?
}

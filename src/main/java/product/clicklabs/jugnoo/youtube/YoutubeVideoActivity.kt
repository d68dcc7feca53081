/*
 * Plays a single YouTube video, optionally as a skippable tutorial. onCreate reads the video id,
 * either directly or extracted from a URL, along with the skip flag and title. It then inflates
 * the layout and starts the player view's initialization with this activity as the listener.
 * onInitializationSuccess loads the video and plays it once loaded. Skipping, closing, or reaching
 * the end of a skippable video all run skipTutorial, which records the skip in Prefs and finishes.
 */
package product.clicklabs.jugnoo.youtube

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import kotlinx.android.synthetic.main.activity_youtube_player.*
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R as AlfaR

class YoutubeVideoActivity : YouTubeFailureRecoveryActivity() {


    /**
     * Stays null or empty when the intent has neither extra or the URL yields no id, and then no
     * video is loaded.
     */
    private var videoId: String? = null
    private var skipApplicable = false
    private var title: String? = ""

    companion object{
        const val VIDEO_URL = "VIDEO_URL"
        const val VIDEO_ID = "VIDEO_ID"
        const val  IS_SKIP_APPLICABLE = "IS_SKIP_APPLICABLE"
        /**
         * Sets only VIDEO_URL, so activities started with this intent take the URL branch of
         * onCreate, the only branch that reads the skip flag and title.
         */
        fun createIntent(context: Context, videoUrl: String, isSkipApplicable: Boolean, title : String) = Intent(context, YoutubeVideoActivity::class.java)
                .putExtra(VIDEO_URL, videoUrl)
                .putExtra(IS_SKIP_APPLICABLE, isSkipApplicable)
                .putExtra("title", title)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
            // A restored player is neither reloaded nor given a new listener.
            if (!wasRestored) {
                if (!TextUtils.isEmpty(videoId)) {
                    player.loadVideo(videoId)

                        // Applies only on API level 26.
                        if (Build.VERSION.SDK_INT == 26) {
                            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
                        }

                    player.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                        override fun onVideoStarted() {

                        }
                        override fun onAdStarted() {

                        }
                        override fun onLoading() {

                        }
                        override fun onLoaded(loadedId: String?) {
                            // Starts playback as soon as loading finishes.
                            if (!TextUtils.isEmpty(videoId)) {
                                player.play()
                            }
                        }

                        override fun onVideoEnded() {
                            if(skipApplicable){
                                // Waits 1500 ms after the video ends before the screen closes.
                                tvSkip.postDelayed({ skipTutorial() },1500)
                            }
                        }
                        override fun onError(errorReason: YouTubePlayer.ErrorReason?) {
                        }
                    })
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra(VIDEO_ID)) {
            videoId = intent.getStringExtra(VIDEO_ID)
        } else if (intent.hasExtra(VIDEO_URL)) {
            videoId = Utils.extractYoutubeVideoId(intent.getStringExtra(VIDEO_URL))
            skipApplicable = intent.getBooleanExtra(IS_SKIP_APPLICABLE, false)
            title = intent.getStringExtra("title")
        }

        setContentView(AlfaR.layout.activity_youtube_player)
        val youTubePlayerView=findViewById<YouTubePlayerView>(R.id.youtube_view)
        // Uses a key stored in Prefs when present, otherwise the bundled resource key.
        youTubePlayerView.initialize(Prefs.with(this).getString("customer_youtube_api_key", getString(AlfaR.string.youtube_api_key)), this)

        // Stays false unless the intent arrived with VIDEO_URL and no VIDEO_ID.
        if (skipApplicable) {
            tvSkip.setOnClickListener { skipTutorial() }
            val spann = SpannableString(tvSkip.text)
            spann.setSpan(UnderlineSpan(), 0, spann.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvSkip.text = spann
        } else {
            tvSkip.visibility = View.GONE
        }
        tvVideoLabel.typeface = Fonts.labelFont(this)
        tvVideoLabel.text=title

        // Closing also marks the tutorial as skipped.
        ivVideoClose.setOnClickListener{skipTutorial()}

    }

    protected override fun getYouTubePlayerProvider(): YouTubePlayer.Provider {
        return findViewById<YouTubePlayerView>(R.id.youtube_view)
    }

    fun  skipTutorial(){
        // The same flag is written whether the user skips, closes, or the video finishes.
        Prefs.with(this@YoutubeVideoActivity).save("sp_youtube_tutorial_skipped", true)
        finish()
    }
}

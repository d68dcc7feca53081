/*
 * Plays one YouTube video over a title, an optional message and an optional navigation button. The
 * video comes from one of three intent extras: a bare id, a URL with a skip flag and a title, or a
 * JSON push payload. onCreate works out the video id and the screen text first, and finishes early
 * when nothing playable is found. Only then does it inflate the layout and start the player, and
 * onInitializationSuccess loads the id once the player is ready. A broadcast receiver closes the
 * screen, and onDestroy tolerates it having already unregistered itself.
 */
package product.clicklabs.jugnoo.youtube

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.text.style.UnderlineSpan
import android.view.View
import com.google.android.youtube.player.YouTubePlayer
import com.razorpay.R
import com.mimevo.utils.hide
import com.mimevo.utils.makeInvisible
import com.mimevo.utils.show
import kotlinx.android.synthetic.main.activity_youtube_player_for_banners.*
import org.json.JSONObject
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils

class YoutubeVideoActivityForBanners : YouTubeFailureRecoveryActivity() {

    /**
     * videoId stays null until onCreate resolves it. isSkipApplicable defaults to true, so the
     * VIDEO_ID and push branches keep the skip text visible and record the video as watched on
     * skip.
     */
    private var videoId: String? = null
    private var isSkipApplicable = true

    /**
     * These fields are shared by every instance and outlive it. onCreate clears message, buttonText
     * and deepIndex first; only the VIDEO_PUSH_DATA branch assigns them, isCancellable and
     * isOneTime.
     */
    companion object {
        private var isCancellable = false
        private var isOneTime = false
        private var deepIndex = 0
        private lateinit var broadcastReceiver : BroadcastReceiver

        private var videoTitle = ""
        private var message = ""
        private var buttonText = ""

        /**
         * Builds the intent for the URL branch. onCreate takes that branch only when both
         * VIDEO_URL and IS_SKIP_APPLICABLE are present and VIDEO_ID is absent.
         */
        fun createIntent(context: Context, videoUrl: String, isSkipApplicable: Boolean, title: String): Intent =
                Intent(context, YoutubeVideoActivityForBanners::class.java)
                        .putExtra("VIDEO_URL", videoUrl)
                        .putExtra("IS_SKIP_APPLICABLE", isSkipApplicable)
                        .putExtra("title", title)
    }

    private fun applyFonts() {
        tvSkip.typeface = Fonts.primaryTypeface(this)
        tvTitle.typeface = Fonts.primaryTypeface(this)
        tvSubtitle.typeface = Fonts.secondaryTypeface(this)
    }

    override fun getYouTubePlayerProvider(): YouTubePlayer.Provider = youtube_view

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        // When the player is restored it keeps its own state, so the video is not loaded again.
        // Nothing is loaded when videoId is empty.
        if (!wasRestored && !TextUtils.isEmpty(videoId)) {
            player.loadVideo(videoId)
            player.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                override fun onLoading() {

                }

                override fun onAdStarted() {

                }

                override fun onError(p0: YouTubePlayer.ErrorReason?) {

                }

                override fun onLoaded(p0: String?) {

                }

                override fun onVideoEnded() {
                    // One second after the end, this clicks the skip view so the same handler
                    // runs: it marks the video watched when skip applies, then finishes. The click
                    // runs even when tvSkip is invisible.
                    tvSkip.postDelayed({
                        tvSkip.performClick()
                    }, 1000)
                }

                override fun onVideoStarted() {

                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = ""
        buttonText = ""
        deepIndex = 0

        // Closes this screen as soon as a new request arrives
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Unregistering here makes the later unregister in onDestroy throw
                // IllegalArgumentException, which onDestroy catches.
                unregisterReceiver(this)
                finish()
            }
        }

        // This branch does not set videoTitle, so the title shown is whatever the shared field
        // holds from an earlier instance, or empty.
        if (intent.hasExtra("VIDEO_ID")) {
            videoId = intent.getStringExtra("VIDEO_ID")
        } else if (intent.hasExtra("VIDEO_URL") && intent.hasExtra("IS_SKIP_APPLICABLE")) {
            isSkipApplicable = intent.getBooleanExtra("IS_SKIP_APPLICABLE", false)
            videoId = Utils.extractYoutubeVideoId(intent.getStringExtra("VIDEO_URL"))
            // A missing title extra falls back to the app name.
            videoTitle = intent.getStringExtra("title") ?: resources.getString(R.string.app_name)
        } else if (intent.hasExtra("VIDEO_PUSH_DATA")) {
            val videoPushData = intent.getStringExtra("VIDEO_PUSH_DATA")
            if (videoPushData.isNullOrEmpty()) {
                finish()
                return
            }
            try {
                // Malformed JSON throws into the catch below, which finishes the screen.
                val jObj = JSONObject(intent.getStringExtra("VIDEO_PUSH_DATA")!!)
                videoTitle = jObj.optString("title", resources.getString(R.string.app_name))
                message = jObj.optString("message", "")
                // Only the value 1 counts as true; any other number, or a missing key, gives
                // false.
                isCancellable = jObj.optInt("cancellable", 0) == 1
                isOneTime = jObj.optInt("one_time", 0) == 1
                buttonText = jObj.optString("button_text", "")
                deepIndex = jObj.optInt("deepindex", 0)
                var url = jObj.optString("picture", "")
                // "picture" wins; "image" is used only when "picture" is missing or empty. For
                // example, {"picture":"","image":"u"} gives url "u".
                if("".equals(url, ignoreCase = true)){
                    url = jObj.optString("image", "")
                }

                Prefs.with(this).putString("youtube_video_content", "")
                videoId = Utils.extractYoutubeVideoId(url)
                // For one-time videos, the key is the id plus "_watched" (id "abc" gives
                // "abc_watched"). The skip handler sets this key to 1, so such a video closes at
                // once on later pushes.
                if (TextUtils.isEmpty(videoId) || (isOneTime && Prefs.with(this).getInt(
                                videoId + "_watched", 0) == 1)) {
                    finish()
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                finish()
                return
            }
        } else {
            finish()
            return
        }
        // The layout is set only after the id is resolved, so early finishes never inflate views
        // or register the receiver.
        setContentView(product.customer.alfa.R.layout.activity_youtube_player_for_banners)

        // A key stored in Prefs is preferred over the bundled resource string.
        youtube_view.initialize(Prefs.with(this).getString("youtube_api_key",
                getString(product.customer.alfa.R.string.youtube_api_key)), this)

        tvSkip.setOnClickListener {
            if (isSkipApplicable) {
                // The watched flag is written only when skip applies, so the one-time check only
                // catches videos that were ended or skipped while skip was applicable.
                Prefs.with(this).putInt(videoId + "_watched", 1)
            }
            finish()
        }

        // A non-skippable video gets the close icon instead. The skip text becomes invisible but
        // keeps its layout space.
        if (!isSkipApplicable) {
            ivClose.show()
            tvSkip.makeInvisible()
        } else {
            ivClose.hide()
        }

        val tempString = tvSkip.text
        // Underlines the whole skip text, from 0 to its length.
        val content = SpannableString(tempString)
        content.setSpan(UnderlineSpan(), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        applyFonts()
        tvSkip.text = content

        tvTitle.text = videoTitle

        tvSubtitle.text = message
        tvSubtitle.movementMethod = ScrollingMovementMethod()

        if (buttonText.isEmpty()) {
            btnNavigation.visibility = View.GONE
        } else {
            btnNavigation.text = buttonText
        }

        // Both checks hide the button, so a button text paired with deepIndex 0 is still not
        // shown.
        if (deepIndex == 0) {
            btnNavigation.hide()
        }

        if (message.isEmpty()) {
            tvSubtitle.hide()
        }

        btnNavigation.setOnClickListener {
            // The deep index is returned only when positive; otherwise the caller gets the default
            // result.
            if (deepIndex > 0) {
                val intent = Intent().putExtra("deepindex", deepIndex)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }

        ivClose.setOnClickListener { finish() }

        rlYoutube.setOnClickListener { finish() }

        // The empty listener consumes taps on the video area, so only taps outside it reach
        // rlYoutube and close the screen.
        clVideo.setOnClickListener { }

        registerReceiver(broadcastReceiver, IntentFilter("ACTION_NEW_REQUEST_ARRIVED"))
    }

    override fun onDestroy() {
        try {
            // Covers a receiver that onReceive has already unregistered, or one never registered
            // because onCreate finished early.
            unregisterReceiver(broadcastReceiver)
        } catch (e: IllegalArgumentException) {
        }
        super.onDestroy()
    }

}

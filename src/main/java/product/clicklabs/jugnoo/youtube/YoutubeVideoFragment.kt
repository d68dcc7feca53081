/*
 * Embeds a YouTube player fragment that can be handed a video id before or after the player has
 * initialised. loadVideo stores the id, repeat count and full-screen choice, and loads the video
 * at once only if a player exists. Otherwise onInitializationSuccess loads the stored id when it
 * receives the player. A state listener starts playback once a video loads and reloads it after it
 * ends when repeatCount is 1. onDestroy releases the player, and an initialisation failure clears
 * it.
 */
package product.clicklabs.jugnoo.youtube

import android.os.Bundle
import android.text.TextUtils
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerFragment
import product.clicklabs.jugnoo.utils.Prefs
import product.customer.alfa.R

class YoutubeVideoFragment : YouTubePlayerFragment(), YouTubePlayer.OnInitializedListener {

    private var videoId: String? = null
    private var repeatCount = 0

    private var isFullScreenRequired = false

    companion object

    /**
     * Set only by the initialisation callbacks, so it is null before initialisation and after a
     * failure.
     */
    var player: YouTubePlayer? = null
        private set

    fun getCurrentPlayer(): YouTubePlayer? {
        return player
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialisation starts here; the callbacks arrive later, and a key stored in Prefs
        // overrides the resource.
        initialize(Prefs.with(activity).getString("customer_youtube_api_key",
            getString(R.string.youtube_api_key)), this)
    }

    fun loadVideo(videoId: String?, repeatCount: Int, isFullScreenRequired: Boolean = false) {
        // A null id, or the id already stored, is ignored, so calling loadVideo("a", 1) twice does
        // not restart playback or change repeatCount.
        if (videoId != null && videoId != this.videoId) {
            this.videoId = videoId
            this.repeatCount = repeatCount
            this.isFullScreenRequired = isFullScreenRequired
            // Before initialisation the player is null, so the id is only stored for
            // onInitializationSuccess.
            player?.loadVideo(videoId)
        }
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        this.player = player
        if (!wasRestored && videoId != null) {
            player.loadVideo(videoId)
            // The full-screen button is hidden only on this first load; ids passed later through
            // loadVideo leave the setting as it is.
            if (!isFullScreenRequired) {
                player.setShowFullscreenButton(false)
            }
        }
        // Registered on every initialisation, before or after the first id, so it also serves ids
        // set later by loadVideo.
        player.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                override fun onLoaded(videoId: String?) {
                    // Here videoId is the loaded video's parameter, which shadows the field.
                    if (this@YoutubeVideoFragment.player != null && !TextUtils.isEmpty(videoId)) {
                        this@YoutubeVideoFragment.player?.play()
                    }
                }

                override fun onVideoEnded() {
                    // Replays the video once more when it is set to repeat
                    if (repeatCount == 1) {
                        // When the view is already gone, no reload is scheduled. repeatCount is
                        // not changed, so each end with repeatCount 1 schedules another reload,
                        // and onLoaded then plays it.
                        view?.postDelayed(
                                {
                                    if (this@YoutubeVideoFragment.player != null && !TextUtils.isEmpty(videoId)) {
                                        this@YoutubeVideoFragment.player?.loadVideo(videoId)
                                    }
                                }, 500
                        )
                    }
                }

                override fun onLoading() {

                }

                override fun onAdStarted() {

                }

                override fun onError(p0: YouTubePlayer.ErrorReason?) {

                }

                override fun onVideoStarted() {

                }
            })
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, result: YouTubeInitializationResult) {
        // With player null, loadVideo only stores ids and never loads them.
        player = null
    }

    override fun onDestroy() {
        // The player field is not cleared after release.
        player?.release()
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}

/*
 * A base for video screens. Each subclass supplies the YouTubePlayer.Provider that plays, and
 * still implements onInitializationSuccess. A failed player start shows the result's text in a
 * long toast through the youtube_player_error format.
 */
package product.clicklabs.jugnoo.youtube

import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import product.customer.alfa.R

/**
 * A screen that plays a video: it says so when the player could not start, and names the view
 * that plays.
 */
abstract class YouTubeFailureRecoveryActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    protected abstract fun getYouTubePlayerProvider(): YouTubePlayer.Provider

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, result: YouTubeInitializationResult) {
        Toast.makeText(this, getString(R.string.youtube_player_error, result.toString()), Toast.LENGTH_LONG).show()
    }
}

package com.google.android.youtube.player;

/** Stand-in for the YouTube player API: a fragment holding a player (it shows nothing here). */
public class YouTubePlayerFragment extends android.app.Fragment implements YouTubePlayer.Provider {

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        StandInPlayer.initialize(this, developerKey, listener);
    }
}

package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the YouTube player API: the player the views and fragments hand out. Loading a
 * video reports it loaded; playing reports it started; the video "ends" when the test or host
 * calls {@link #end()}, since nothing plays here.
 */
public class StandInPlayer implements YouTubePlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener listener;
    public String videoId;
    public boolean playing, released, fullscreenButton = true;
    public PlayerStyle style = PlayerStyle.DEFAULT;

    static void initialize(Provider provider, String developerKey, OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only a null or empty key fails, always with INVALID_APPLICATION_SIGNATURE. Every
            // other key gives a new player and replaces latest.
            if (developerKey == null || developerKey.isEmpty()) {
                listener.onInitializationFailure(provider, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
            } else {
                latest = new StandInPlayer();
                listener.onInitializationSuccess(provider, latest, false);
            }
        });
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        // The library's loadVideo also starts playback. Here the video stays paused and
        // onVideoStarted never comes until play() is called.
        playing = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onLoading();
                listener.onLoaded(videoId);
            }
        });
    }

    /** Readies the video without playing it. */
    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        playing = false;
    }

    @Override
    public void play() {
        playing = true;
        if (listener != null) listener.onVideoStarted();
    }

    /** The video reaches its end. */
    public void end() {
        playing = false;
        if (listener != null) listener.onVideoEnded();
    }

    @Override
    public void release() {
        released = true;
        playing = false;
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
        fullscreenButton = show;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        this.style = style;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        this.listener = listener;
    }

    /** The player handed out last, for a test to end its video. */
    public static StandInPlayer latest;
}

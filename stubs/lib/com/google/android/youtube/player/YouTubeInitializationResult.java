package com.google.android.youtube.player;

/** Stand-in for the YouTube player API: why a player could not start. */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, INVALID_APPLICATION_SIGNATURE;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }
}

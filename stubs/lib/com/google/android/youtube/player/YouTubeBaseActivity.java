package com.google.android.youtube.player;

/** Stand-in for the YouTube player API: the activity that hosts player views. */
public class YouTubeBaseActivity extends android.app.Activity {
}

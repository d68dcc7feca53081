package com.sydedex;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Stand-in for the in-app support chat SDK, whose service can't be reached here: opening a
 * channel shows a box to write to support in, and nothing leaves the device.
 */
public class HippoConfig {

    private static final HippoConfig INSTANCE = new HippoConfig();

    public static HippoConfig getInstance() {
        return INSTANCE;
    }

    /** Opens the support chat of the channel on the activity. */
    public void openChat(Activity activity, String channelId) {
        if (activity == null) return;
        new AlertDialog.Builder(activity)
                .setTitle("Support")
                .setView(new EditText(activity))
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

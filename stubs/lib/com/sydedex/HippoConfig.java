package com.sydedex;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the in-app support chat SDK, whose service can't be reached here. Opening a chat
 * shows which chat the app asked for (a support channel, or a ride's transaction with its tags)
 * and keeps it as the last opened one.
 */
public class HippoConfig {

    private static final HippoConfig INSTANCE = new HippoConfig();

    private String lastOpenedChat;

    public static HippoConfig getInstance() {
        return INSTANCE;
    }

    /** The chat of a transaction (a ride), found by its id. */
    public void openChatByUniqueId(ChatByUniqueIdAttributes attributes) {
        lastOpenedChat = "transaction:" + attributes.getTransactionId() + " channel:" + attributes.getChannelName()
                + " tags:" + attributes.getTags();
    }

    /** The general support channel. */
    public void openChat(Activity activity, String channelId) {
        lastOpenedChat = "channel:" + channelId;
        new AlertDialog.Builder(activity).setTitle("Support chat").setMessage(lastOpenedChat)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public String getLastOpenedChat() {
        return lastOpenedChat;
    }
}

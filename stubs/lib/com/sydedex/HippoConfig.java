package com.sydedex;

import android.app.Activity;
import android.content.Intent;

import com.sydedex.knowledgebase.KnowledgeBaseActivity;

/**
 * Stand-in for the support SDK's entry point (chat and help centre), whose service can't be
 * reached here. The app's key is the one this build was given; opening support shows the SDK's
 * help centre, the knowledge base the stand-in server serves, since no chat agent can answer. A
 * ride's chat is kept as the last opened one.
 */
public class HippoConfig {

    private static HippoConfig instance;

    private final String appKey = "alfa-support-key";
    private String lastOpenedChat;

    public static HippoConfig getInstance() {
        if (instance == null) {
            instance = new HippoConfig();
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The chat of a transaction (a ride), found by its id. */
    public void openChatByUniqueId(ChatByUniqueIdAttributes attributes) {
        lastOpenedChat = "transaction:" + attributes.getTransactionId() + " channel:" + attributes.getChannelName()
                + " tags:" + attributes.getTags();
    }

    /** Support for the given channel: the help centre's categories and articles. */
    public void openChat(Activity activity, String channelId) {
        lastOpenedChat = "channel:" + channelId;
        Intent intent = new Intent(activity, KnowledgeBaseActivity.class);
        intent.putExtra("channel_id", channelId);
        activity.startActivity(intent);
    }

    public String getLastOpenedChat() {
        return lastOpenedChat;
    }
}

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

    private boolean callingReady;
    private String lastCall;

    /** Readies audio and video calls for the signed-in user of this activity. */
    public void initCalling(Activity activity) {
        callingReady = true;
    }

    /**
     * An anonymous audio or video call to the users named: no call can be placed here, so the
     * call is kept as the last one asked for and the user is told it can't be made now.
     */
    public void startCall(Activity activity, String callType, String transactionId, String userToken, String peerName,
                          java.util.ArrayList<String> peerIds, String peerImage, String deviceId, String clientId) {
        lastCall = callType + " to " + peerName + " " + peerIds + (callingReady ? "" : " (not ready)");
        android.widget.Toast.makeText(activity, "Calls can't be made right now", android.widget.Toast.LENGTH_SHORT).show();
    }

    public String getLastCall() {
        return lastCall;
    }
}

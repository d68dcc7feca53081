package com.sydedex;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support chat SDK's description of a transaction's chat (see HippoConfig).
 */
public class ChatByUniqueIdAttributes {

    private String transactionId = "";
    private String userUniqueKey = "";
    private String channelName = "";
    private List<String> tags = new ArrayList<>();

    public String getTransactionId() {
        return transactionId;
    }

    public String getUserUniqueKey() {
        return userUniqueKey;
    }

    public String getChannelName() {
        return channelName;
    }

    public List<String> getTags() {
        return tags;
    }

    public static class Builder {
        private final ChatByUniqueIdAttributes attributes = new ChatByUniqueIdAttributes();

        public Builder setTransactionId(String transactionId) {
            attributes.transactionId = transactionId;
            return this;
        }

        public Builder setUserUniqueKey(String userUniqueKey) {
            attributes.userUniqueKey = userUniqueKey;
            return this;
        }

        public Builder setChannelName(String channelName) {
            attributes.channelName = channelName;
            return this;
        }

        public Builder setTags(List<String> tags) {
            attributes.tags = new ArrayList<>(tags);
            return this;
        }

        public ChatByUniqueIdAttributes build() {
            return attributes;
        }
    }
}

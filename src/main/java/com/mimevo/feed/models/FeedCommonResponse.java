/*
 * Base of the answers ApiCommon reads. Gson fills the three keys; ApiCommon compares flag with its
 * success flags and shows message, or error when message is missing.
 */
package com.mimevo.feed.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The fields every answer of the server has: its flag and a message or an error.
 */
public class FeedCommonResponse {

    /**
     * A missing flag key reads as 0.
     */
    @SerializedName("flag")
    @Expose
    private int flag;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("error")
    @Expose
    private String error;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

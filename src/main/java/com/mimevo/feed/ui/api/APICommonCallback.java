/*
 * Subclassed once per call with the answer type as T, because ApiCommon finds that type from the
 * subclass's generic superclass.
 */
package com.mimevo.feed.ui.api;

/**
 * The answer of an ApiCommon call. onError returns true when it has shown the error itself;
 * otherwise ApiCommon shows the server's message. onFinish runs last, whatever the outcome.
 */
public abstract class APICommonCallback<T> {

    public abstract void onSuccess(T t, String message, int flag);

    /** A flag other than success: by default the answer is a failure (onFailure). */
    public boolean onError(T t, String message, int flag) {
        // A subclass may override either onError or onFailure; overriding onError replaces this
        // delegation.
        return onFailure(t, message, flag);
    }

    public void onFinish() {
    }

    /** The answer failed with this flag; true when the callback has shown it itself. */
    public boolean onFailure(T t, String message, int flag) {
        return false;
    }

    /** The call got no answer; true when the callback has told the user itself. */
    public boolean onError() {
        // False lets ApiCommon show its connection-lost alert.
        return false;
    }

    /** The answer's body as it came, before it is read into T. */
    public void onRawResponse(String rawResponse) {
    }
}

package com.mimevo.feed.ui.api;

/**
 * The answer of an ApiCommon call. onError returns true when it has shown the error itself;
 * otherwise ApiCommon shows the server's message. onFinish runs last, whatever the outcome.
 */
public abstract class APICommonCallback<T> {

    public abstract void onSuccess(T t, String message, int flag);

    public abstract boolean onError(T t, String message, int flag);

    public void onFinish() {
    }
}

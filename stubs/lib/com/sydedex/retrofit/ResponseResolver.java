package com.sydedex.retrofit;

import android.app.Activity;

import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stand-in for the support SDK's answer handler: a readable answer goes to success, anything else
 * (a failed call, an error status or a failed flag) to failure with its message.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    private final Activity activity;

    public ResponseResolver(Activity activity, boolean showLoading, boolean showError) {
        this.activity = activity;
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (response.isSuccessful() && response.body() != null) {
            success(response.body());
        } else {
            String message = response.message();
            try {
                if (response.errorBody() != null) {
                    message = JsonParser.parseString(response.errorBody().string()).getAsJsonObject().get("error").getAsString();
                }
            } catch (Exception ignored) {
            }
            failure(new APIError(response.code(), message));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        failure(new APIError(0, t.getMessage()));
    }
}

/*
 * Requests the user's wallet data and stores the parsed payment modes in the app-wide WalletCore.
 * Every path (offline, a server refusal, an unreadable body or a network error) ends with a single
 * onFinish after onSuccess or onFailure, so a caller can put cleanup there. The loading dialog
 * appears only when it is asked for and an activity exists.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.customer.alfa.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Fetches the user's wallet: the ways to pay the server offers, with the saved cards, which it
 * keeps in the app's WalletCore.
 */
public class ApiFetchWalletBalance {

    /** Each step of the call; the ones about views are for screens that show a retry. */
    public interface Callback {
        /**
         * The view-taking steps default to no-ops, so callers need implement only onSuccess,
         * onFailure and onFinish.
         */
        default void onStart(View view) {
        }

        default void onComplete(View view) {
        }

        default void onNoRetry(View view) {
        }

        default void onRetry(View view) {
        }

        void onSuccess();

        void onFailure();

        void onFinish();
    }

    private final Activity activity;
    private final Callback callback;

    public ApiFetchWalletBalance(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** showDialog shows the loading dialog on the activity while the call is out. */
    public void getBalance(final boolean showDialog) {
        // When offline, no request is sent and no dialog is shown, but the caller still gets
        // onFailure then onFinish.
        if (!MyApplication.getInstance().isOnline()) {
            callback.onFailure();
            callback.onFinish();
            return;
        }
        if (showDialog && activity != null) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_loading));
        }
        HashMap<String, String> params = new HashMap<>();
        // Without a signed-in user, the token is sent as an empty string.
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        new HomeUtil().putDefaultParams(params);
        RestClient.getApiService().apiCommon("fetch_wallet_balance", params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                // The dialog is dismissed only when it was requested, matching the show above.
                if (showDialog) DialogPopup.dismissLoadingDialog();
                try {
                    // A body that is not a JSON object, or one without a flag, throws here and is
                    // caught below as a failure.
                    JsonObject answer = JsonParser.parseString(new String(((TypedByteArray) response.getBody()).getBytes())).getAsJsonObject();
                    if (answer.get("flag").getAsInt() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        // The payment_mode_config_data array is read into a typed list through a
                        // TypeToken, because Gson cannot otherwise tell the element type of a
                        // generic list.
                        ArrayList<PaymentModeConfigData> modes = new Gson().fromJson(answer.get("payment_mode_config_data"),
                                new TypeToken<ArrayList<PaymentModeConfigData>>() { }.getType());
                        // WalletCore is updated only on success, so a failure keeps whatever it
                        // held before.
                        MyApplication.getInstance().getWalletCore().setPaymentModeConfigData(modes);
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
                // This sits outside the try, so it runs after both the success and the failure
                // branches.
                callback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                if (showDialog) DialogPopup.dismissLoadingDialog();
                callback.onFailure();
                callback.onFinish();
            }
        });
    }
}

package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import product.customer.alfa.R;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Turns off a ride's emergency mode; a failed call offers a retry. */
public class ApiEmergencyDisable {

    public interface Callback {
        void onSuccess();

        void onRetry(View view);

        void onFailure();

        void onCancel(View view);
    }

    private final Activity activity;
    private final Callback callback;

    public ApiEmergencyDisable(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * showDialog shows the loading dialog while the call is out; showRetry offers a retry when
     * it fails.
     */
    public void emergencyDisable(String engagementId, boolean showDialog, final boolean showRetry) {
        if (showDialog) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_loading));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("engagement_id", engagementId == null ? "" : engagementId);
        new HomeUtil().putDefaultParams(params);
        RestClient.getApiService().apiCommon("emergency/disable", params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                DialogPopup.dismissLoadingDialog();
                Prefs.with(MyApplication.getInstance()).save("sp_emergency_mode_enabled", 0);
                callback.onSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                callback.onFailure();
                if (showRetry) {
                    DialogPopup.alertPopupTwoButtonsWithListeners(activity, "",
                            activity.getString(R.string.alert_connection_lost_please_try_again),
                            activity.getString(R.string.emergency_screen_tv_retry), activity.getString(R.string.dialog_cancel),
                            callback::onRetry, callback::onCancel, false, false);
                }
            }
        });
    }
}

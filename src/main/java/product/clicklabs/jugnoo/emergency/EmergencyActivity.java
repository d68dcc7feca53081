package product.clicklabs.jugnoo.emergency;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Prefs;
import product.customer.alfa.R;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * A ride's emergency: alerting the user's emergency contacts (which turns the ride's emergency
 * mode on), or sending them the ride's status. The extras name the mode and the ride.
 */
public class EmergencyActivity extends BaseAppCompatActivity {

    public enum EmergencyActivityMode {
        EMERGENCY_ACTIVATE(0),
        SEND_RIDE_STATUS(1);

        private final int ordinal;

        EmergencyActivityMode(int ordinal) {
            this.ordinal = ordinal;
        }

        public int getOrdinal() {
            return ordinal;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        final boolean activate = getIntent().getIntExtra("emergency_activity_mode",
                EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal()) == EmergencyActivityMode.EMERGENCY_ACTIVATE.getOrdinal();
        final String engagementId = getIntent().getStringExtra("engagement_id");
        ((TextView) findViewById(R.id.tvEmergencyTitle)).setText(activate
                ? R.string.emergency_screen_tv_activate_emergency : R.string.emergency_screen_tv_send_ride_status);
        ((TextView) findViewById(R.id.tvEmergencyMessage)).setText(activate
                ? R.string.emergency_screen_tv_activate_message : R.string.emergency_screen_tv_send_ride_status_message);
        Button action = findViewById(R.id.btEmergencyAction);
        action.setText(activate ? R.string.emergency_screen_tv_alert_contacts : R.string.emergency_screen_tv_send);
        action.setOnClickListener(v -> send(activate ? "emergency/activate" : "emergency/send_ride_status", engagementId, activate));
        findViewById(R.id.bt_back).setOnClickListener(v -> finish());
    }

    private void send(String route, String engagementId, final boolean activate) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("engagement_id", engagementId == null ? "" : engagementId);
        new HomeUtil().putDefaultParams(params);
        DialogPopup.showLoadingDialog(this, getString(R.string.progress_wheel_loading));
        RestClient.getApiService().apiCommon(route, params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                DialogPopup.dismissLoadingDialog();
                try {
                    org.json.JSONObject answer = new org.json.JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    if (activate && answer.optInt("flag") == 110) {
                        Prefs.with(EmergencyActivity.this).save("sp_emergency_mode_enabled", 1);
                    }
                    DialogPopup.showAlertWithListener(EmergencyActivity.this, "", answer.optString("message",
                            answer.optString("error")), v -> finish());
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                DialogPopup.alertPopup(EmergencyActivity.this, "", getString(R.string.alert_connection_lost_please_try_again));
            }
        });
    }
}

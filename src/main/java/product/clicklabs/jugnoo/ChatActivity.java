/*
 * Reads the ride session id from the start intent, loads the session's messages in onCreate, and
 * sends typed messages. Loading and sending both go through call, which posts to the common API
 * route with the access token and session id. Any successful reply redraws the whole transcript in
 * one text view as "sender: message" lines built from the reply's messages array.
 */
package product.clicklabs.jugnoo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.customer.alfa.R;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The chat of a ride with the other party (a driver, or a rental car's owner): the messages of
 * the ride's session and a box to write the next one.
 */
public class ChatActivity extends BaseAppCompatActivity {

    private String sessionId;

    /**
     * Building the intent here keeps its extra keys in step with the ones onCreate reads back.
     */
    public static Intent createIntent(Context context, String name, String phoneNo, String sessionId) {
        return new Intent(context, ChatActivity.class)
                .putExtra("name", name).putExtra("phone_no", phoneNo).putExtra("session_id", sessionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Read before the first call so the initial fetch carries it; a missing extra is sent as
        // an empty session id.
        sessionId = getIntent().getStringExtra("session_id");
        ((TextView) findViewById(R.id.actionbar_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.bt_back).setOnClickListener(v -> finish());
        findViewById(R.id.btSendMessage).setOnClickListener(v -> {
            EditText message = findViewById(R.id.etChatMessage);
            // Text that is only whitespace sends nothing, and the trimmed text is what goes out.
            if (message.getText().toString().trim().isEmpty()) return;
            call("chat/send_message", message.getText().toString().trim());
            // The box clears as soon as the call is made, not when the server confirms it.
            message.setText("");
        });
        call("chat/fetch_messages", null);
    }

    private void call(String route, String message) {
        HashMap<String, String> params = new HashMap<>();
        // Without a signed-in user, the token is sent as an empty string rather than the call
        // failing locally.
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("session_id", sessionId == null ? "" : sessionId);
        if (message != null) params.put("message", message);
        // The default params go into the same map after the call's own keys.
        new HomeUtil().putDefaultParams(params);
        RestClient.getApiService().apiCommon(route, params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                try {
                    // The raw body bytes are decoded with the platform default charset before
                    // being parsed as JSON.
                    JSONArray messages = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()))
                            .optJSONArray("messages");
                    StringBuilder text = new StringBuilder();
                    // If the reply has no messages array, the loop never runs and the view is set
                    // to empty text.
                    for (int i = 0; messages != null && i < messages.length(); i++) {
                        JSONObject item = messages.getJSONObject(i);
                        // optString turns a missing field into empty text, so a line can read ":
                        // hello".
                        text.append(item.optString("sender_name")).append(": ").append(item.optString("message")).append('\n');
                    }
                    ((TextView) findViewById(R.id.tvChatMessages)).setText(text.toString().trim());
                } catch (Exception e) {
                    // Any parse or cast failure leaves the transcript on screen as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failed fetches and failed sends show the same toast, and neither is retried.
                product.clicklabs.jugnoo.utils.Utils.showToast(ChatActivity.this, getString(R.string.alert_connection_lost_please_try_again));
            }
        });
    }
}

/*
 * Shows the card-entry screen and posts a card number to the add_card endpoint. onCreate reads
 * wallet_type, which defaults to the STRIPE_CARDS ordinal, and paymentActivityPath from the
 * intent. The path only picks the title; the wallet type goes unchanged into the request. The add
 * button strips spaces, rejects short input locally and calls addCard. addCard shows a loading
 * dialog that both Retrofit callbacks dismiss before handling the reply.
 */
package product.clicklabs.jugnoo.wallet;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import product.customer.alfa.R;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The wallet. Opened on the ADD_WALLET path it saves a card with the card payment service named
 * by wallet_type (a PaymentOption code); the saved card then shows among the ways to pay.
 */
public class PaymentActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_add_card);
        final int walletType = getIntent().getIntExtra("wallet_type", PaymentOption.STRIPE_CARDS.getOrdinal());
        ((TextView) findViewById(R.id.actionbar_title)).setText(
                getIntent().getIntExtra("paymentActivityPath", PaymentActivityPath.WALLET.getOrdinal()) == PaymentActivityPath.ADD_WALLET.getOrdinal()
                        ? R.string.wallet_screen_tv_add_card : R.string.wallet_screen_tv_wallet);
        findViewById(R.id.bt_back).setOnClickListener(v -> finish());
        findViewById(R.id.btAddCard).setOnClickListener(v -> {
            EditText number = findViewById(R.id.etCardNumber);
            // Only the length of the space-stripped text is checked: "1234 5678 9012" passes with
            // 12 characters, and dashes or letters are neither removed nor rejected here.
            if (number.getText().toString().replace(" ", "").length() < 12) {
                number.setError(getString(R.string.wallet_screen_tv_invalid_card_number));
                return;
            }
            addCard(walletType, number.getText().toString().replace(" ", ""));
        });
    }

    private void addCard(int walletType, String cardNumber) {
        HashMap<String, String> params = new HashMap<>();
        // Without user data the token is sent empty rather than the request being skipped.
        params.put("access_token", Data.userData == null ? "" : Data.userData.accessToken);
        params.put("wallet_type", String.valueOf(walletType));
        params.put("card_number", cardNumber);
        new HomeUtil().putDefaultParams(params);
        DialogPopup.showLoadingDialog(this, getString(R.string.progress_wheel_loading));
        RestClient.getApiService().apiCommon("add_card", params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response ignored) {
                DialogPopup.dismissLoadingDialog();
                try {
                    // The body is read whole as UTF-8 bytes; a different body type, or text that
                    // is not JSON, lands in the catch, which prints it and shows nothing.
                    JSONObject answer = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    // Only flag 110 takes the path whose alert finishes the screen on dismissal.
                    // Any other flag, including a missing one, which optInt reads as 0, keeps the
                    // user on the form.
                    if (answer.optInt("flag") == 110) {
                        DialogPopup.showAlertWithListener(PaymentActivity.this, "", answer.optString("message"), v -> finish());
                    } else {
                        // The error text is preferred, then the message; if both are missing the
                        // alert shows an empty string.
                        DialogPopup.alertPopup(PaymentActivity.this, "", answer.optString("error", answer.optString("message")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                // Network and HTTP errors both reach this callback and get the same retry message;
                // the entered number stays in the field.
                DialogPopup.alertPopup(PaymentActivity.this, "", getString(R.string.alert_connection_lost_please_try_again));
            }
        });
    }
}

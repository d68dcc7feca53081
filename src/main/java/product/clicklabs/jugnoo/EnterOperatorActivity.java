/*
 * Asks for an operator passcode, exchanges it with the server for an operator token, saves the
 * token in preferences under "operator_token", then opens the splash screen and closes. The Skip
 * link saves a token from a string resource under the same key instead, so the splash screen
 * always finds one value to read. The request goes through ApiCommon with HomeUtil's default
 * parameters added. The token is stored only when the response flag is ACTION_COMPLETE; any other
 * flag shows the server's message in an alert and leaves the user on this screen.
 */
package product.clicklabs.jugnoo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevo.feed.ui.api.APICommonCallback;
import com.mimevo.feed.ui.api.ApiCommon;
import com.mimevo.feed.ui.api.ApiName;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.model.GetOperatorTokenResponse;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.LocaleHelper;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import product.clicklabs.jugnoo.utils.typekit.TypekitContextWrapper;
import product.customer.alfa.R;

public class EnterOperatorActivity extends Activity {

    /**
     * Kept as a field because the submit listener reads it after onCreate has returned.
     */
    private EditText etOperatorCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_operator);
        Utils.setStatusBarColor(R.color.white, this);

        etOperatorCode = (EditText) findViewById(R.id.etOperatorCode);
        Button bSubmit = (Button) findViewById(R.id.bSubmit);
        TextView tvSkip = (TextView) findViewById(R.id.tvSkip);

        bSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String operatorCode = etOperatorCode.getText().toString().trim();
                // The input is trimmed first, so input that is only spaces counts as empty and
                // gets a toast instead of a request.
                if (operatorCode.length() == 0) {
                    Utils.showToast(EnterOperatorActivity.this, getString(R.string.please_enter_something));
                } else {
                    requestOperatorToken(operatorCode);
                }
            }
        });

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path writes the same key as a successful request, so either way the splash
                // screen starts with a token saved.
                Prefs.with(EnterOperatorActivity.this)
                        .saveString("operator_token", getString(R.string.operator_token));
                startActivity(new Intent(EnterOperatorActivity.this, SplashNewActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The saved language is applied to the base context first, and the result is then wrapped
        // by TypekitContextWrapper. Resources and fonts of this screen follow both.
        super.attachBaseContext(TypekitContextWrapper.wrap(LocaleHelper.setLocale(base, LocaleHelper.getLanguage(base))));
    }

    private void requestOperatorToken(String passcode) {
        HashMap<String, String> params = new HashMap<>();
        // The server receives the trimmed code under the key "passcode".
        params.put("passcode", passcode);

        // This adds the default parameters into the same map that is sent below.
        new HomeUtil().putDefaultParams(params);

        // No loader is shown and the request can be cancelled.
        new ApiCommon<>(EnterOperatorActivity.this).setShowLoader(false).setCancelable(true)
                .execute(params, ApiName.GET_OPERATOR_TOKEN,
                        new APICommonCallback<GetOperatorTokenResponse>() {
                            @Override
                            public boolean onError(GetOperatorTokenResponse getOperatorTokenResponse,
                                                   String message, int flag) {
                                return false;
                            }

                            @Override
                            public void onSuccess(GetOperatorTokenResponse returnedData, String message,
                                                  int flag) {
                                // The flag is compared with the ordinal of
                                // ApiResponseFlags.ACTION_COMPLETE. Only that value saves the
                                // returned token and moves on.
                                if(flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()){
                                    Prefs.with(EnterOperatorActivity.this)
                                            .saveString("operator_token", returnedData.getOperatorToken());
                                    startActivity(new Intent(EnterOperatorActivity.this, SplashNewActivity.class));
                                    finish();
                                } else{
                                    // The alert has an empty title and shows the server message as
                                    // its body.
                                    DialogPopup.alertPopup(EnterOperatorActivity.this, "", message);

                                }
                            }

                        });
    }
}

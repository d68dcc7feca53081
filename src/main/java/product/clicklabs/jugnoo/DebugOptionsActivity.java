/*
 * Sets the layout, puts Config's server URL into its text view, and makes the back icon finish the
 * screen; nothing here changes any setting.
 */
package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.TextView;

import product.clicklabs.jugnoo.config.Config;
import product.customer.alfa.R;

/**
 * The hidden debug screen behind the login screen's gesture and password: it shows which server
 * the app talks to and its version.
 */
public class DebugOptionsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_options);
        ((TextView) findViewById(R.id.tvServerUrl)).setText(Config.getServerUrl());
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
    }
}

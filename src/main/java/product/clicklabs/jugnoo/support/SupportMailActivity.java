package product.clicklabs.jugnoo.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import product.clicklabs.jugnoo.BaseAppCompatActivity;
import product.customer.alfa.R;

/** Writing to support by mail: the subject and text go to the phone's mail app, addressed to support. */
public class SupportMailActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_mail);
        findViewById(R.id.bt_back).setOnClickListener(v -> finish());
        findViewById(R.id.btSendMail).setOnClickListener(v -> {
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_mail_address)))
                    .putExtra(Intent.EXTRA_SUBJECT, ((EditText) findViewById(R.id.etMailSubject)).getText().toString())
                    .putExtra(Intent.EXTRA_TEXT, ((EditText) findViewById(R.id.etMailBody)).getText().toString());
            try {
                startActivity(mail);
                finish();
            } catch (android.content.ActivityNotFoundException e) {
                product.clicklabs.jugnoo.utils.Utils.showToast(this, getString(R.string.support_mail_screen_no_mail_app));
            }
        });
    }
}

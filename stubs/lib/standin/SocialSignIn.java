package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

import product.clicklabs.jugnoo.utils.SHA256Convertor;

/**
 * Stand-in for the Facebook and Google sign-in services, which can't be had here. Their account
 * chooser becomes a dialog asking for the account's name and email; the stand-in then gives the
 * account an id (the same for the same email) and a new access token, as the service would.
 */
public class SocialSignIn {

    public interface Callback {
        void onSignedIn(String id, String name, String email, String accessToken);
    }

    public static void signIn(Activity activity, String service, Callback callback) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(activity);
        name.setHint("Name");
        EditText email = new EditText(activity);
        email.setHint("Email");
        form.addView(name);
        form.addView(email);
        // Unlike the providers' SDKs, nothing typed is checked, and cancelling or dismissing the
        // dialog never calls back, so no cancellation is reported.
        new AlertDialog.Builder(activity)
                .setTitle(service + " account")
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String address = email.getText().toString().trim();
                    callback.onSignedIn(service + "-" + SHA256Convertor.getSHA256String(address).substring(0, 12),
                            name.getText().toString().trim(), address, UUID.randomUUID().toString());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Telr card payment gateway, whose service can't be reached here: no payment is
 * taken, so the screen answers at once that the payment was not completed (result 1002, with
 * "payment_complete" false and a message), as an unpaid one would.
 */
public class TelrPaymentGateway extends Activity {

    /** What the payment is for. */
    public enum ProductType { AUTOS }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String prefix = TelrPaymentGateway.class.getSimpleName();
        Intent result = new Intent();
        result.putExtra(prefix + "payment_complete", false);
        result.putExtra(prefix + "payment_status_message", "The payment could not be completed.");
        setResult(1002, result);
        finish();
    }
}

/*
 * Rebuilds the payment manager's enabled options from the wallet core's latest payment mode
 * configs, keeping the option of each mode flagged as enabled. It then runs the optional callback.
 */
package product.clicklabs.jugnoo;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

/** App-wide upkeep of what the server told the app last. */
public class AppManager {

    /**
     * The payment options offered follow the wallet's latest payment modes: the enabled ones. done,
     * when given, runs after.
     */
    public void refreshPaymentData(Runnable done) {
        List<Integer> enabled = new ArrayList<>();
        ArrayList<PaymentModeConfigData> modes = MyApplication.getInstance().getWalletCore().getPaymentModeConfigData();
        // When there are no configs yet, the list stays empty, so every option is switched off
        // rather than left as it was.
        if (modes != null) {
            for (PaymentModeConfigData mode : modes) {
                // Only an enabled value of exactly 1 counts, and the options keep the server's
                // order.
                if (mode.getEnabled() == 1) enabled.add(mode.getPaymentOption());
            }
        }
        MyApplication.getInstance().getPaymentManager().setEnabledOptions(enabled);
        if (done != null) done.run();
    }
}

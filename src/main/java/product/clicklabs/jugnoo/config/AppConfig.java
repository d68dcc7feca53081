package product.clicklabs.jugnoo.config;

import android.content.Context;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.utils.Prefs;
import product.customer.alfa.R;

/**
 * The app's settings a ride is booked with: the payment option the user last chose and how each
 * option is named and drawn.
 */
public class AppConfig {

    private static final String KEY_PAYMENT_OPTION = "selected_payment_option";

    private final Context context;

    public AppConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The option last chosen, cash when none was. */
    public PaymentOption getSelectedPaymentOption() {
        return option(Prefs.with(context).getInt(KEY_PAYMENT_OPTION, PaymentOption.CASH.getOrdinal()));
    }

    public void setSelectedPaymentOption(PaymentOption option) {
        Prefs.with(context).save(KEY_PAYMENT_OPTION, option.getOrdinal());
    }

    public String getPaymentOptionName(int ordinal, Context context) {
        return option(ordinal) == PaymentOption.STRIPE_CARDS
                ? context.getString(R.string.payment_options_screen_tv_card)
                : context.getString(R.string.payment_options_screen_tv_cash);
    }

    /** A card shows its last four digits when one is saved. */
    public String getPaymentOptionDisplayName(Context context, int ordinal) {
        String last4 = Prefs.with(context).getString("selected_stripe_card_last4", "");
        return last4.isEmpty() ? getPaymentOptionName(ordinal, context)
                : context.getString(R.string.payment_options_screen_tv_card_format, last4);
    }

    public int getPaymentOptionIcon(int ordinal) {
        return option(ordinal) == PaymentOption.STRIPE_CARDS ? R.drawable.ic_card_small : R.drawable.ic_cash_small;
    }

    /** The option with this code; cash for an unknown one. */
    private static PaymentOption option(int ordinal) {
        for (PaymentOption option : PaymentOption.values()) {
            if (option.getOrdinal() == ordinal) return option;
        }
        return PaymentOption.CASH;
    }
}

/*
 * Keeps the enabled payment codes and maps a code to its label, icon and color.
 * resolvePaymentOption checks a chosen code against that list. The display name of a Stripe card
 * reads the last four digits saved in Prefs. The payment-mode configs come from the WalletCore
 * that JSONParser fills.
 */
package product.clicklabs.jugnoo;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.customer.alfa.R;

/**
 * The ways the user may pay in their area, as the server enables them at sign-in; cash is always
 * there. A choice the area does not allow falls back to cash.
 */
public class PaymentManager {

    private final List<Integer> enabledOptions = new ArrayList<>();

    public PaymentManager() {
        // Cash is in the list from the start, so resolvePaymentOption has a fallback before the
        // server's list arrives.
        enabledOptions.add(PaymentOption.CASH.getOrdinal());
    }

    /** The server's list of enabled options, by their codes. */
    public void setEnabledOptions(List<Integer> options) {
        // The list is rebuilt with cash first, then the server's codes in order with duplicates
        // dropped. For example, [3, 1, 3] gives [cash, 3, 1] when cash's code is neither 3 nor 1.
        // An empty input leaves only cash.
        enabledOptions.clear();
        enabledOptions.add(PaymentOption.CASH.getOrdinal());
        for (Integer option : options) {
            if (!enabledOptions.contains(option)) {
                enabledOptions.add(option);
            }
        }
    }

    public List<Integer> getEnabledOptions() {
        // This is the live list, not a copy, so a caller's change alters what resolvePaymentOption
        // allows.
        return enabledOptions;
    }

    public PaymentOption getDefaultPaymentOption() {
        return PaymentOption.CASH;
    }

    public int resolvePaymentOption(int option) {
        // A code the area hasn't enabled gives cash's code, while an enabled code gives itself
        // back.
        return enabledOptions.contains(option) ? option : getDefaultPaymentOption().getOrdinal();
    }

    public String getPaymentOptionName(int option, Context context) {
        // The three card codes share one label and NONE shows nothing. Any code not named here,
        // wallets included, gets the wallet label.
        if (option == PaymentOption.CASH.getOrdinal()) return context.getString(R.string.payment_option_cash);
        if (option == PaymentOption.STRIPE_CARDS.getOrdinal() || option == PaymentOption.PAY_STACK_CARD.getOrdinal()
                || option == PaymentOption.ACCEPT_CARD.getOrdinal()) return context.getString(R.string.payment_option_card);
        if (option == PaymentOption.CORPORATE.getOrdinal()) return context.getString(R.string.payment_option_corporate);
        if (option == PaymentOption.POS.getOrdinal()) return context.getString(R.string.payment_option_pos);
        if (option == PaymentOption.NONE.getOrdinal()) return "";
        return context.getString(R.string.payment_option_wallet);
    }

    public int getPaymentOptionIcon(int option) {
        // Unlike the label, POS gets the card icon here; every code not named gets the wallet
        // icon.
        if (option == PaymentOption.CASH.getOrdinal()) return R.drawable.ic_cash_small;
        if (option == PaymentOption.CORPORATE.getOrdinal()) return R.drawable.ic_corporate_small;
        if (option == PaymentOption.STRIPE_CARDS.getOrdinal() || option == PaymentOption.PAY_STACK_CARD.getOrdinal()
                || option == PaymentOption.ACCEPT_CARD.getOrdinal() || option == PaymentOption.POS.getOrdinal()) return R.drawable.ic_card_default;
        return R.drawable.ic_wallet_small;
    }

    /** The ways to pay the server offers, with their cards (see WalletCore). */
    public java.util.ArrayList<product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData> getPaymentModeConfigDatas() {
        return MyApplication.getInstance().getWalletCore().getPaymentModeConfigData();
    }

    public int getPaymentOptionColor(int option) {
        // Cash uses the text color and every other option uses the theme color.
        return option == PaymentOption.CASH.getOrdinal() ? R.color.text_color : R.color.theme_color;
    }

    /** The name shown for the chosen option: a saved card shows its last four digits. */
    public String getPaymentOptionDisplayName(Context context, int option) {
        // The saved last four digits are used only for the Stripe card option. Other card kinds,
        // or no saved digits, get the plain name.
        String last4 = product.clicklabs.jugnoo.utils.Prefs.with(context).getString("selected_stripe_card_last4", "");
        if (option == PaymentOption.STRIPE_CARDS.getOrdinal() && !last4.isEmpty()) {
            return context.getString(R.string.payment_options_screen_tv_card_format, last4);
        }
        return getPaymentOptionName(option, context);
    }

    /** The name M-Pesa goes by on the pay buttons. */
    public String getMpesaDisplayName(Context context) {
        return context.getString(R.string.payment_option_mpesa);
    }
}

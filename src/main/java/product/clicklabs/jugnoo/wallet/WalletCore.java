package product.clicklabs.jugnoo.wallet;

import android.content.Context;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.customer.alfa.R;

/**
 * The user's ways to pay, as the server last listed them (with the saved cards), and the one
 * chosen for the next payment.
 */
public class WalletCore {

    private ArrayList<PaymentModeConfigData> paymentModeConfigData = new ArrayList<>();
    private PaymentOption paymentOption;

    public ArrayList<PaymentModeConfigData> getPaymentModeConfigData() {
        return paymentModeConfigData;
    }

    public void setPaymentModeConfigData(ArrayList<PaymentModeConfigData> paymentModeConfigData) {
        this.paymentModeConfigData = paymentModeConfigData == null ? new ArrayList<>() : paymentModeConfigData;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    /** The way to pay chosen; null until the user picks one again. */
    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    /** The icon of a card brand ("visa", "mastercard"); a plain card for any other. */
    public static int getCardBrandIcon(String brand) {
        if ("visa".equalsIgnoreCase(brand)) return R.drawable.ic_card_visa;
        if ("mastercard".equalsIgnoreCase(brand)) return R.drawable.ic_card_mastercard;
        return R.drawable.ic_card_default;
    }

    /** A card's number as shown, with only its last four digits: "•••• 4242". */
    public static String getFormattedCardNumber(Context context, String last4) {
        return context.getString(R.string.wallet_card_number_format, last4 == null ? "" : last4);
    }
}

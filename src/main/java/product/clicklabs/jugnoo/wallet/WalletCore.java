/*
 * Keeps the server's payment-mode list and passes its enabled option codes to the application's
 * payment manager. The same list then checks any option a picker asks for, falling back to cash.
 * setPaymentModeConfigData has to run before getValidPaymentOption or updatePaymentOption: until
 * then the list is empty and every option maps to cash. The card helpers are static and need only
 * an Activity. The chosen option kept in paymentOption is separate from the list and is never
 * checked against it.
 */
package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevo.home.CallbackPaymentOptionSelector;

import java.util.ArrayList;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import product.customer.alfa.R;

/**
 * The ways to pay the server offers the user (with the saved cards and companies), and the
 * choosing of one for a ride.
 */
public class WalletCore {

    /**
     * Never null: it starts empty and the setter turns null into an empty list, so the loops below
     * need no null check.
     */
    private ArrayList<PaymentModeConfigData> paymentModeConfigData = new ArrayList<>();

    public ArrayList<PaymentModeConfigData> getPaymentModeConfigData() {
        return paymentModeConfigData;
    }

    /** The server's list; the enabled ones are also the options the payment manager allows. */
    public void setPaymentModeConfigData(ArrayList<PaymentModeConfigData> paymentModeConfigData) {
        this.paymentModeConfigData = paymentModeConfigData == null ? new ArrayList<>() : paymentModeConfigData;
        ArrayList<Integer> enabled = new ArrayList<>();
        for (PaymentModeConfigData data : this.paymentModeConfigData) {
            // Only an enabled value of exactly 1 counts; 0 or any other number leaves the option
            // out. Duplicate codes from the server are passed on as they come.
            if (data.getEnabled() == 1) enabled.add(data.getPaymentOption());
        }
        // The payment manager gets the enabled codes on every call, including an empty list when
        // the server sent null.
        MyApplication.getInstance().getPaymentManager().setEnabledOptions(enabled);
    }

    /** The option itself when the server has it enabled, otherwise cash. */
    public int getValidPaymentOption(int paymentOption) {
        // A linear search. An option that is listed but has enabled 0 gives cash, and so does a
        // code the server never sent.
        for (PaymentModeConfigData data : paymentModeConfigData) {
            if (data.getPaymentOption() == paymentOption && data.getEnabled() == 1) {
                return paymentOption;
            }
        }
        return PaymentOption.CASH.getOrdinal();
    }

    /** Makes the option the one the selector's screen pays with. */
    public void selectPaymentOption(Activity activity, PaymentOption paymentOption, CallbackPaymentOptionSelector selector) {
        // With a null selector the choice is dropped. No check against the server's list is made
        // here.
        if (selector != null) {
            selector.onPaymentOptionSelected(paymentOption);
        }
    }

    /** Shows a saved card on a payment row: its number and its brand's icon. */
    public static void setCardDetails(Activity activity, StripeCardData card, TextView textView, ImageView imageView) {
        textView.setText(getCardNumberText(activity, card.getLast4()));
        imageView.setImageResource(getBrandImage(card.getBrand()));
    }

    /** The icon of a card brand; the plain card for every brand here. */
    public static int getBrandImage(String brand) {
        return R.drawable.ic_card_default;
    }

    /** A card's number as shown, with only its last four digits. */
    public static String getCardNumberText(Activity activity, String last4) {
        // A null last4 is formatted as an empty string, not the text "null".
        return activity.getString(R.string.payment_options_card_number_format, last4 == null ? "" : last4);
    }

    /** A picker's choice, kept where the server allows it and handed back to the picker. */
    public void updatePaymentOption(Activity activity, PaymentOption option, CallbackPaymentOptionSelector selector) {
        if (selector != null) {
            // Unlike selectPaymentOption, the choice first goes through getValidPaymentOption, so
            // a disabled option reaches the selector as cash's ordinal.
            selector.setSelectedPaymentOption(getValidPaymentOption(option.getOrdinal()));
        }
    }

    /** A payment option's name, as the payment manager gives it. */
    public String getPaymentOptionName(int paymentOption, android.content.Context context) {
        return product.clicklabs.jugnoo.MyApplication.getInstance().getPaymentManager().getPaymentOptionName(paymentOption, context);
    }

    /**
     * Set only through setPaymentOption. getValidPaymentOption neither reads nor changes it.
     */
    private PaymentOption paymentOption;

    /** The option the user chose on a payment screen; null when none is chosen yet. */
    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }
}

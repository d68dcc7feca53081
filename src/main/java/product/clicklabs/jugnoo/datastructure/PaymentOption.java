/*
 * Each option carries the integer code the server sends, and getPaymentOptionByValue turns such a
 * code back into its constant.
 */
package product.clicklabs.jugnoo.datastructure;

/** The ways a ride can be paid, with the codes the server uses. */
public enum PaymentOption {
    NONE(0),
    CASH(1),
    PAYTM(2),
    MOBIKWIK(3),
    FREECHARGE(4),
    STRIPE_CARDS(5),
    PAY_STACK_CARD(6),
    PAYTM_ALL_IN_ONE(7),
    MPESA(8),
    CORPORATE(9),
    RAZOR_PAY(10),
    POS(11),
    ACCEPT_CARD(12),
    TELR(13);

    private final int ordinal;

    PaymentOption(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /** The option with this code; NONE for an unknown code. */
    public static PaymentOption getPaymentOptionByValue(int value) {
        // A linear search over values(); for example 8 gives MPESA and 99 gives NONE, so callers
        // never get null.
        for (PaymentOption option : values()) {
            if (option.ordinal == value) {
                return option;
            }
        }
        return NONE;
    }
}

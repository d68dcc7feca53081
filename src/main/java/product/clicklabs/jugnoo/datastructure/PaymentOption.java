package product.clicklabs.jugnoo.datastructure;

/**
 * The ways a ride can be paid, with the codes the server uses.
 */
public enum PaymentOption {
    NONE(0),
    CASH(1),
    PAYTM(2),
    MOBIKWIK(3),
    FREECHARGE(4),
    RAZOR_PAY(5),
    STRIPE_CARDS(6),
    CORPORATE(7),
    POS(8),
    MPESA(9),
    TELR(10),
    ACCEPT_CARD(11),
    PAY_STACK_CARD(12),
    PAYTM_ALL_IN_ONE(13);

    private final int ordinal;

    PaymentOption(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /** The option with this code; cash for an unknown one. */
    public static PaymentOption fromOrdinal(int ordinal) {
        for (PaymentOption option : values()) {
            if (option.ordinal == ordinal) return option;
        }
        return CASH;
    }
}

package product.clicklabs.jugnoo.datastructure;

/**
 * The "flag" of a push or payment result, as the server codes it.
 */
public enum PushFlags {
    RAZORPAY_PAYMENT_SUCCESS(71),
    RAZORPAY_PAYMENT_FAILURE(72);

    private final int ordinal;

    PushFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}

/*
 * Gives each wallet-screen purpose a fixed int code, WALLET 0 and ADD_WALLET 1, that does not
 * depend on the order of declaration.
 */
package product.clicklabs.jugnoo.wallet.models;

/** What the wallet screen is opened for. */
public enum PaymentActivityPath {
    WALLET(0),
    ADD_WALLET(1);

    private final int ordinal;

    PaymentActivityPath(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}

/*
 * Gives each ride kind a fixed server code; getOrdinal returns that code, so POOL yields 2 while
 * its ordinal() is 1.
 */
package product.clicklabs.jugnoo.home.models;

/** The kinds of rides a region offers, with the codes the server uses. */
public enum RideTypeValue {
    NORMAL(0),
    POOL(2),
    BIKE_RENTAL(3),
    SHUTTLE(5);

    private final int ordinal;

    RideTypeValue(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}

/*
 * Gives each vehicle kind a fixed server code; getOrdinal returns that code, not the position, so
 * TAXI yields 3 while its ordinal() is 2.
 */
package product.clicklabs.jugnoo.home.models;

/** The kinds of vehicles, with the codes the server uses. */
public enum VehicleTypeValue {
    AUTOS(1),
    BIKES(2),
    TAXI(3),
    HELICOPTER(4),
    ERICKSHAW(5),
    TRANSPORT(6);

    private final int ordinal;

    VehicleTypeValue(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}

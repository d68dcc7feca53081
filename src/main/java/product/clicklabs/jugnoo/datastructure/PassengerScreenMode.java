/*
 * Each mode carries a fixed number from 0 to 4 that getOrdinal returns; it matches the enum's own
 * ordinal() only while the declaration order stays as it is.
 */
package product.clicklabs.jugnoo.datastructure;

/** The home screen's modes along a ride: choosing, searching, requesting, driver arrived, in ride. */
public enum PassengerScreenMode {
    P_INITIAL(0),
    P_SEARCH(1),
    P_REQUEST_FINAL(2),
    P_DRIVER_ARRIVED(3),
    P_IN_RIDE(4);

    private final int ordinal;

    PassengerScreenMode(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}

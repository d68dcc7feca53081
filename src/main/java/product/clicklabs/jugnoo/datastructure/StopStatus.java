/*
 * Each status carries the number the server uses, 0 while pending and 1 once reached, and getType
 * returns it.
 */
package product.clicklabs.jugnoo.datastructure;

/** Whether the driver has reached a stop of the ride. */
public enum StopStatus {
    PENDING(0),
    REACHED(1);

    private final int type;

    StopStatus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

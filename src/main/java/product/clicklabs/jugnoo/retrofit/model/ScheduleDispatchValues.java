/*
 * Maps each dispatch mode to the int code getType returns: 0 for a plain ride, 1 for rental or
 * outstation.
 */
package product.clicklabs.jugnoo.retrofit.model;

/** How a scheduled ride is dispatched: as a plain ride, or as a rental or outstation one. */
public enum ScheduleDispatchValues {
    INSTANT(0),
    INSTANT_RENTAL_OUTSTATION(1);

    private final int type;

    ScheduleDispatchValues(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

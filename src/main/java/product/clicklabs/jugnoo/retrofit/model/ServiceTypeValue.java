/*
 * getType gives each ride type's server code, and ServiceType looks these codes up in its
 * supported_ride_types list.
 */
package product.clicklabs.jugnoo.retrofit.model;

/** The ride types a service offers, with the codes the server uses. */
public enum ServiceTypeValue {
    NORMAL(0),
    RENTAL(1),
    POOL(2),
    BIKE_RENTAL(3),
    OUTSTATION(4),
    SHUTTLE(5),
    AIRPORT(6);

    private final int type;

    ServiceTypeValue(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

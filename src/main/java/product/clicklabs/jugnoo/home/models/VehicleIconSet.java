/*
 * Pairs each icon-set key the server sends with a drawable for receipts and history rows. getName
 * returns the lowercase key, so CAR gives "car", while the enum's own name() still gives "CAR".
 */
package product.clicklabs.jugnoo.home.models;

import product.customer.alfa.R;

/**
 * The icon sets the server names for a vehicle, with the icon a receipt or history row shows.
 */
public enum VehicleIconSet {
    AUTO("auto", R.drawable.autos_ride_txn_icon),
    BIKE("bike", R.drawable.ic_bike_white),
    CAR("car", R.drawable.ic_car_white),
    HELICOPTER("helicopter", R.drawable.ic_copter_white),
    ERICKSHAW("erickshaw", R.drawable.ic_erickshaw_white),
    TRANSPORT("transport", R.drawable.ic_transport_white);

    private final String name;
    /**
     * Public and final, so callers read the drawable resource id directly, and it never changes
     * for a constant.
     */
    public final int iconInvoice;

    VehicleIconSet(String name, int iconInvoice) {
        this.name = name;
        this.iconInvoice = iconInvoice;
    }

    public String getName() {
        return name;
    }
}

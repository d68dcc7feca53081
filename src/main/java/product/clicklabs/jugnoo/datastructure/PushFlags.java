/*
 * Each constant holds the flag number the server puts in a push or payment result, and incoming
 * numbers are compared with getOrdinal or getKOrdinal, which return the same value. The numbers
 * are out of order and have gaps, so the enum's own ordinal() does not match them, and there is no
 * lookup from a number to its constant.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * The "flag" of a push or payment result, as the server codes it.
 */
public enum PushFlags {
    RAZORPAY_PAYMENT_SUCCESS(71),
    RAZORPAY_PAYMENT_FAILURE(72),
    /** A shuttle ride or a ride was ended by its driver. */
    RIDE_ENDED(3),
    /** The driver reached the pickup. */
    DRIVER_ARRIVED(6),
    /** A message from the server to show, which may change the user's scheduled rides. */
    DISPLAY_MESSAGE(8),
    /** A ride scheduled for later was cancelled for want of a driver. */
    SCHEDULE_RIDE_REQUEST_CANCELLED(44),
    /** Another rider asks this one to share a ride's fare. */
    SPLIT_FARE_REQUEST(50),
    /** A passenger asks for seats on this user's carpool ride. */
    CARPOOL_NEW_REQUEST(60),
    /** A carpool ride or seat of this user changed: answered, started, ended, cancelled. */
    CARPOOL_RIDE_UPDATE(61);

    private final int ordinal;

    PushFlags(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /** The same code, under the name the ride screens use. */
    public int getKOrdinal() {
        return ordinal;
    }
}

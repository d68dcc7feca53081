/*
 * A mutable holder whose end data starts null and tip starts 0.0 until the setters run, so readers
 * must allow for a null EndRideData before setEndRideData is called.
 */
package product.clicklabs.jugnoo.datastructure;

/**
 * The ride in progress or just ended, as the receipt screens read it.
 */
public class RideData {

    private EndRideData endRideData;

    public EndRideData getEndRideData() {
        return endRideData;
    }

    public void setEndRideData(EndRideData endRideData) {
        this.endRideData = endRideData;
    }

    /** The tip the user adds to the ride being requested, on top of its fare. */
    private double tipAmount;

    public double getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(double tipAmount) {
        this.tipAmount = tipAmount;
    }
}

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
}

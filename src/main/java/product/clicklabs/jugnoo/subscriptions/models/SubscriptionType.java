/*
 * pType holds the server's code: 1 for a pass of rides, 2 for a pass of days.
 */
package product.clicklabs.jugnoo.subscriptions.models;

/** The kinds of shuttle pass, with the codes the server sends as a pass's type. */
public enum SubscriptionType {
    RIDE_TYPE(1),
    DAY_TYPE(2);

    public final int pType;

    SubscriptionType(int pType) {
        this.pType = pType;
    }
}

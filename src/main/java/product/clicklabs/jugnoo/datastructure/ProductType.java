/*
 * Each product carries its server code, from 1 for AUTO to 10 for CAR_POOL; there is no 0, and
 * there is no lookup from a code back to its constant.
 */
package product.clicklabs.jugnoo.datastructure;

/** The app's products (services sharing one account), with the codes the server uses. */
public enum ProductType {
    AUTO(1),
    FRESH(2),
    MEALS(3),
    GROCERY(4),
    MENUS(5),
    DELIVERY_CUSTOMER(6),
    PAY(7),
    FEED(8),
    PROS(9),
    CAR_POOL(10);

    private final int ordinal;

    ProductType(int ordinal) {
        this.ordinal = ordinal;
    }

    public int getOrdinal() {
        return ordinal;
    }
}

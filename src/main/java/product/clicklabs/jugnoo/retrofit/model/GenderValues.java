/*
 * Fixes the numeric code for each gender choice: 1, 2 and 3.
 */
package product.clicklabs.jugnoo.retrofit.model;

public enum GenderValues {
    MALE(1),
    FEMALE(2),
    OTHER(3);

    private final int type;

    GenderValues(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

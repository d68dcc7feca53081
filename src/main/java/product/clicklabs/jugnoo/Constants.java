package product.clicklabs.jugnoo;

/**
 * Names shared by several screens.
 */
public class Constants {

    /** How a past carpool ride is repeated: once, or every week. */
    public enum Recurring {
        RECURRINGONCE,
        RECURRINGWEEK
    }
}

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

    /** Which rides the ride history shows, as the user ticked upcoming and past. */
    public enum HistoryFilterSelection {
        BOTH_FILTER_SELECTED(0),
        BOTH_FILTER_NOT_SELECTED(1),
        UPCOMING_FILTER_SELECTED(2),
        PAST_FILTER_SELECTED(3);

        private final int status;

        HistoryFilterSelection(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}

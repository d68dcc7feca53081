/*
 * Enums that map screen choices to integers. The two status enums carry explicit codes rather than
 * relying on ordinal, so reordering the constants would not change the values they carry.
 * Recurring has no code.
 */
package product.clicklabs.jugnoo;

/**
 * Codes shared by the screens and the server.
 */
public class Constants {

    /** The ride history's upcoming/past filter, kept in UserData.historyFilterStatus. */
    public enum HistoryFilterSelection {
        /**
         * The codes act as two bits: 1 is upcoming, 2 is past, and 3 (1|2) is both.
         */
        BOTH_FILTER_NOT_SELECTED(0),
        UPCOMING_FILTER_SELECTED(1),
        PAST_FILTER_SELECTED(2),
        BOTH_FILTER_SELECTED(3);

        private final int status;

        HistoryFilterSelection(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /** How a carpool ride repeats: on one more day, or every week. */
    public enum Recurring {
        RECURRINGONCE,
        RECURRINGWEEK
    }

    /** A verification document's status, as the server sends it. */
    public enum DocStatuses {
        /**
         * Codes run 0 to 4 in declaration order but are stored explicitly, so getStatus does not
         * depend on the constants' order.
         */
        NOT_UPLOADED(0),
        UPLOADED(1),
        VERIFIED(2),
        REJECTED(3),
        APPROVAL_PENDING(4);

        private final int status;

        DocStatuses(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }
}

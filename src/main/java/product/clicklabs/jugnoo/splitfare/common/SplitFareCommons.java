/*
 * Holds two enums whose int codes stand for a split-fare request. Each enum keeps its code in a
 * final field that its getter returns.
 */
package product.clicklabs.jugnoo.splitfare.common;

/**
 * The codes a split-fare request is sent and answered with. A shared status's code is also its
 * position, so the lists show the status named by the code.
 */
public class SplitFareCommons {

    /** Who changes a split: the invited rider answering, or the inviting rider taking it back. */
    public enum spitFareUserType {
        INVITED(0),
        INVITE(1);

        private final int pUserType;

        spitFareUserType(int pUserType) {
            this.pUserType = pUserType;
        }

        public int getPUserType() {
            return pUserType;
        }
    }

    /** Where an invitation stands. */
    public enum splitFareSharedStatus {
        /**
         * Declared in code order 0, 1, 2, so each ordinal equals its code. Reordering the
         * constants would make a status looked up by position differ from the one its code names.
         */
        PENDING(0),
        ACCEPTED(1),
        REJECTED(2);

        private final int pSplitFareSharedStatus;

        splitFareSharedStatus(int pSplitFareSharedStatus) {
            this.pSplitFareSharedStatus = pSplitFareSharedStatus;
        }

        public int getPSplitFareSharedStatus() {
            return pSplitFareSharedStatus;
        }
    }
}

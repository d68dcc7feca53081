/*
 * Maps the integer codes used for rental listings, documents, user roles and booking engagements
 * to named enum constants. Only EngagementStatus, DocumentStatus and USERTYPE keep their code as a
 * readable property; the other four take it as a plain constructor argument. EngagementStatus also
 * turns each state into a localized label read from the current activity's resources.
 */
package product.clicklabs.jugnoo.p2prental.utiles

import product.clicklabs.jugnoo.MyApplication
import product.customer.alfa.R

class P2PStatuses {
    /**
     * The code is not stored, so it cannot be read back from a constant; the same holds for the
     * next three enums.
     */
    enum class EditMode private constructor(pEditMode: Int?) {

        RESTRICTED(0),
        EDITABLE(1)
    }

    enum class VerificationStatus private constructor(pVerificationStatus: Int?) {

        PENDING(0),
        APPROVED(1)
    }

    enum class GalleryRestricted private constructor(pGalleryRestricted: Int?) {

        RESTRICTED(0),
        ALLOWED(1)
    }

    /**
     * Codes skip 2, so from BOOKING_CONFIRMED on, ordinal and code differ: its ordinal is 2, its
     * code 3.
     */
    enum class LISTINGSTATUS private constructor(pLISTINGSTATUS: Int?) {

        LISTING_DISABLED(0),
        LISTING_ENABLED(1),
        BOOKING_CONFIRMED(3),
        IN_RIDE(4)
    }

    /**
     * Codes start at -1 and skip 2, so ordinals do not track codes: EXPIRED has ordinal 1 but code
     * 0.
     */
    enum class EngagementStatus constructor(val pEngagementStatus: Int?) {

        READY_FOR_BOOKING(-1),

        EXPIRED(0),
        REQUESTED(1),

        REJECT(3),

        CUSTOMER_CANCEL_BEFORE_CONFIRM(4),
        ACCEPTED_BY_RENTAL(5),
        OWNER_CANCEL_AFTER_CONFIRM(6),
        CUSTOMER_CANCEL_AFTER_CONFIRM(7),
        PAID(8),
        RIDE_STARTED(9),
        RIDE_ENDED(10),
        ADMIN_CANCEL_AFTER_CONFIRM(11),

        PICKUP_STARTED(12),

        DROP_PENDING(13),
        DROP_STARTED(14);

        /**
         * Each constant maps to a string resource from the current activity, so the label follows
         * that activity's locale; the four cancel states share one label.
         */
        fun valueName(): String {

            when (this) {

                READY_FOR_BOOKING->return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_ready_for_booking)

                REJECT-> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_rejected_status)

                CUSTOMER_CANCEL_BEFORE_CONFIRM,
                ADMIN_CANCEL_AFTER_CONFIRM,
                OWNER_CANCEL_AFTER_CONFIRM,
                CUSTOMER_CANCEL_AFTER_CONFIRM -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.ride_transactions_screen_tv_ride_cancelled)

                DROP_STARTED -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_drop_started)

                EngagementStatus.REQUESTED -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_requested_status)

                EngagementStatus.EXPIRED -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_request_expired)

                EngagementStatus.ACCEPTED_BY_RENTAL -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_accepted_status)

                PICKUP_STARTED -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_vehicle_pickup_started)

                PAID -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_payment_complete_status)

                DROP_PENDING -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_drop_pending)

                RIDE_ENDED -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_ride_ended)

                RIDE_STARTED -> return MyApplication.getInstance().getCurrentActivity().resources.getString(R.string.rental_screen_tv_ride_started_status)
            }
            // A constant with no branch above falls back to its enum name.
            return this.name

        }
    }

    /**
     * Here each code equals the constant's ordinal, 0 to 3.
     */
    enum class DocumentStatus constructor(val pDocumentStatus: Int) {
        NOT_UPLOADED(0),
        UPLOADED(1),
        REJECTED(2),
        APPROVED(3)
    }

    /**
     * The code is declared nullable, but both constants set it.
     */
    enum class USERTYPE constructor(val pUSERTYPE: Int?) {
        CUSTOMER(0),
        OWNER(1)
    }
}

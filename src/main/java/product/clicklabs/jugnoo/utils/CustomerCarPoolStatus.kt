/*
 * Each constant's type equals its ordinal, 0 to 6, so the order of declaration is the order of
 * codes.
 */
package product.clicklabs.jugnoo.utils

/**
 * The status of a passenger's request on a carpool ride, with the codes the server sends (the
 * same codes CarPoolingStatusUtils.getStatusText names).
 */
enum class CustomerCarPoolStatus(val type: Int) {
    REQUESTED(0),
    STARTED(1),
    ENDED(2),
    REJECTED(3),
    ACCEPTED(4),
    UNLINKED(5),
    CANCELLED(6)
}

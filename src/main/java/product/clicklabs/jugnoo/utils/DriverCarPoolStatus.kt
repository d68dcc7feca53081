/*
 * Maps each carpool ride state to the integer code the server uses, from SCHEDULED 0 to CANCELLED
 * 3; a code is matched by comparing type.
 */
package product.clicklabs.jugnoo.utils

/**
 * The status of a driver's carpool ride, with the codes the server sends (the same codes
 * CarPoolingStatusUtils.getStatusTextOrScheduled names).
 */
enum class DriverCarPoolStatus(val type: Int) {
    SCHEDULED(0),
    STARTED(1),
    ENDED(2),
    CANCELLED(3)
}

/*
 * A server code maps to a constant by comparing it with type; codes not listed here, such as 0,
 * match no constant.
 */
package product.clicklabs.jugnoo.fixedRoute.model

/**
 * A shuttle booking's status, with the codes the server sends: a booking without an engagement
 * (code 0) has not been taken by a driver.
 */
enum class ShuttleEngagementStatus(val type: Int) {
    ACCEPTED(1),
    STARTED(2),
    ENDED(3),
    REJECTED_BY_DRIVER(4),
    CANCELLED_BY_USER(5),
    CANCELLED_BY_ADMIN(6)
}

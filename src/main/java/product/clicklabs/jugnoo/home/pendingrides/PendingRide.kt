package product.clicklabs.jugnoo.home.pendingrides

/**
 * A ride request still waiting for a driver, as a pending-ride row binds it.
 */
class PendingRide

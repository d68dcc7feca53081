package product.clicklabs.jugnoo.home.pendingrides

/**
 * What a pending-ride row hands its taps to.
 */
interface PendingRidesPresenter

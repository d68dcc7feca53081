package product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels

import androidx.lifecycle.ViewModel

/**
 * The pool-rides hub's own state; each page keeps its rides in its own view model.
 */
class PoolRidesViewModel : ViewModel()

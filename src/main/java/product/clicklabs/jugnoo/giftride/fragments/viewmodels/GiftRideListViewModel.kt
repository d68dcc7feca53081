package product.clicklabs.jugnoo.giftride.fragments.viewmodels

import androidx.lifecycle.ViewModel

/**
 * The gift-ride screens' shared state, one per GiftRidesListActivity.
 */
class GiftRideListViewModel : ViewModel()

package product.clicklabs.jugnoo.subscriptions.viewmodels

import androidx.lifecycle.ViewModel

/** The subscription tabs' screen state; the tabs load their own lists. */
class ShuttleSubscriptionsViewModel : ViewModel()

package product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels

import androidx.lifecycle.ViewModel
import javax.inject.Inject

/**
 * The weekly schedule screen's view model, made by the app's view-model factory.
 */
class RecurringActivitiesWeeklyViewModel @Inject constructor() : ViewModel()

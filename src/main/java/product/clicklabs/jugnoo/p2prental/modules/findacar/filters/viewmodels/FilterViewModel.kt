package product.clicklabs.jugnoo.p2prental.modules.findacar.filters.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import javax.inject.Inject

/** The filter screen's view model; the filters travel in the screen's intent, so it holds nothing. */
class FilterViewModel @Inject constructor(application: Application) : AndroidViewModel(application)

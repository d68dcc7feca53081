/*
 * Hosts the weekly recurring-schedule screen: onCreateView only inflates
 * layout_schedule_weeklyrecurring, and onActivityCreated fetches
 * RecurringActivitiesWeeklyViewModel from the app-wide factory. Nothing else in the fragment reads
 * or uses that view model.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels.RecurringActivitiesWeeklyViewModel
import product.customer.alfa.R

class RecurringWeeklyFragment : Fragment() {

    companion object {
        fun newInstance(): RecurringWeeklyFragment {
            return RecurringWeeklyFragment()
        }
    }

    private lateinit var weeklyViewModel: RecurringActivitiesWeeklyViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model survives configuration changes and is cleared
        // when the fragment is finally destroyed.
        weeklyViewModel = ViewModelProviders.of(this, MyApplication.getInstance().viewModelFactory).get(RecurringActivitiesWeeklyViewModel::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_schedule_weeklyrecurring, container, false)
    }
}

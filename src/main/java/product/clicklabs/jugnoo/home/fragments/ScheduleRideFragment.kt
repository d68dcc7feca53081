/*
 * The companion reads the extra schedule minutes from stored preferences through the application
 * instance, so callers need neither a fragment nor a context; a missing value reads as 0.
 */
package product.clicklabs.jugnoo.home.fragments

import androidx.fragment.app.Fragment
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.utils.Prefs

/** Scheduling a ride for later. */
class ScheduleRideFragment : Fragment() {

    companion object {
        /** Minutes added to the earliest time a ride can be scheduled for, as the server set them. */
        @JvmStatic
        fun getAdditionalScheduleMinutes(): Int =
            Prefs.with(MyApplication.getInstance()).getInt("schedule_additional_minutes", 0)
    }
}

/*
 * Shows the user's past and upcoming ride history, switching between a rental history fragment for
 * service id 6 and a ride transactions fragment for every other service. Its offerings come from
 * Data.userData.historyEnabledOfferings; the first one is shown on create, and picking a tab in
 * the offerings list changes serviceId and reloads or swaps the history fragment. A filter popup
 * reads the stored filter status, lets the user toggle upcoming and past, and passes both flags to
 * whichever history fragment serviceId points to. Summary and seat fragments are pushed over the
 * history fragment, and back presses are resolved by the back stack count. Every transaction uses
 * the fragment class name as both tag and back stack name, which getCurrentFragment relies on.
 */
package product.clicklabs.jugnoo.history

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.gms.maps.model.LatLng
import com.mimevo.fragments.FeedbackFragment
import product.clicklabs.jugnoo.BaseAppCompatActivity
import product.clicklabs.jugnoo.Constants.HistoryFilterSelection
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.databinding.ActivityHistoryBinding
import product.clicklabs.jugnoo.fixedRoute.fragments.SelectSeatFragment
import product.clicklabs.jugnoo.fixedRoute.fragments.ShuttleRideSummaryFragment
import product.clicklabs.jugnoo.fixedRoute.model.BookedSeats
import product.clicklabs.jugnoo.fragments.RideTransactionsFragment
import product.clicklabs.jugnoo.history.adapter.HistoryOfferingsAdapter
import product.clicklabs.jugnoo.history.model.HistoryOfferingsModel
import product.clicklabs.jugnoo.home.dialogs.EditDropDialog
import product.clicklabs.jugnoo.home.schedulerides.UpcomingRide
import product.clicklabs.jugnoo.p2prental.modules.rentalhistory.fragments.RentalHistoryFragment
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.KeyboardLayoutListener
import product.customer.alfa.R

class HistoryActivity : BaseAppCompatActivity(), View.OnClickListener,
    HistoryOfferingsAdapter.CustomItemClickListener, EditDropDialog.Callback,
    RideTransactionsFragment.InteractionListener,
    SelectSeatFragment.SeatSelectListener, FeedbackFragment.ParentActivityMethods {
    private var rideTransactionsFragment: RideTransactionsFragment? = null
    private var rentalHistoryFragment: RentalHistoryFragment? = null
    /**
     * Rebuilt on each showFilterPopup call, so it always refers to the most recently opened popup.
     */
    lateinit var popupWindow: PopupWindow

    var containerLayout: RelativeLayout? = null
        private set

    private var binding: ActivityHistoryBinding? = null
    private lateinit var historyOfferingsAdapter: HistoryOfferingsAdapter
    /**
     * Stays 1 until setupOfferingTabs copies the first enabled offering's id; 6 routes to rental
     * history, and 8 hides the filter icon.
     */
    private var serviceId = 1


    /**
     * Reuses the existing fragment only when it is found by tag and is also on top of the back
     * stack; otherwise the top entry is popped before the replace, so at most one history entry
     * stays stacked, e.g. switching from rides to rentals leaves one entry, not two.
     */
    private fun showHistoryFragment(isRental: Boolean) {
        if (isRental) {

            rentalHistoryFragment = findRentalFragment()
            if (rentalHistoryFragment != null && getCurrentFragment() is RentalHistoryFragment) {
                rentalHistoryFragment?.reloadHistory()
            } else {
                rentalHistoryFragment = RentalHistoryFragment()

                // Popped synchronously so the removed entry is gone before the new replace is
                // committed.
                supportFragmentManager.popBackStackImmediate()

                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.flContainerOfferingHistory,
                        rentalHistoryFragment!!,
                        RentalHistoryFragment::class.java.name
                    )
                    .addToBackStack(RentalHistoryFragment::class.java.name)
                    .commitAllowingStateLoss()
            }
        } else {

            rideTransactionsFragment = findRideFragment()
            if (rideTransactionsFragment != null && getCurrentFragment() is RideTransactionsFragment) {
                // Tells the fragment already on screen which service to load instead of recreating
                // it.
                rideTransactionsFragment?.changeService(serviceId)
            } else {
                rideTransactionsFragment = RideTransactionsFragment()

                supportFragmentManager.popBackStackImmediate()


                val bundle = Bundle()
                // The new fragment reads the service to load from this argument.
                bundle.putInt("service_id", serviceId)

                rideTransactionsFragment!!.arguments = bundle

                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.flContainerOfferingHistory,
                        rideTransactionsFragment!!,
                        RideTransactionsFragment::class.java.name
                    )
                    .addToBackStack(RideTransactionsFragment::class.java.name)
                    .commitAllowingStateLoss()
            }
        }
    }

    private fun selectPastTab(tvPast: AppCompatTextView?, ivPast: AppCompatImageView?) {
        tvPast?.setTextColor(ContextCompat.getColor(this, R.color.theme_color))
        ivPast?.setImageResource(R.drawable.tick)
    }

    private fun selectUpcomingTab(
        tvUpcoming: AppCompatTextView?,
        ivUpComing: AppCompatImageView?
    ) {
        tvUpcoming?.setTextColor(ContextCompat.getColor(this, R.color.theme_color))
        ivUpComing?.setImageResource(R.drawable.tick)
    }

    /**
     * Shows the offering tabs only when more than one offering is enabled, so with exactly one the
     * list stays hidden and historyOfferingsAdapter is never initialised. An empty or missing list
     * shows the no-history layout and loads no fragment.
     */
    private fun setupOfferingTabs() {
        val userData = Data.userData
        if (userData?.historyEnabledOfferings != null && userData.historyEnabledOfferings.isNotEmpty() && Data.userData.historyEnabledOfferings.size > 0) {
            if (Data.userData.historyEnabledOfferings.size > 1) {
                binding?.groupOfferings?.visibility = View.VISIBLE
                historyOfferingsAdapter =
                    HistoryOfferingsAdapter(this, Data.userData.historyEnabledOfferings, this)
                binding?.rvHistoryOfferings?.adapter = historyOfferingsAdapter
            }
            // The first offering is the default selection, matching the reset done in onDestroy.
            serviceId = Data.userData.historyEnabledOfferings[0].serviceId

            if (serviceId==6){
                showHistoryFragment(true)
            } else {
                showHistoryFragment(false)
            }

            binding?.ivFilterHistory?.visibility = View.VISIBLE

        } else {

            binding?.layoutNoHistory?.visibility = View.VISIBLE


        }
    }

    /**
     * The two checked flags are local and captured by the click lambdas, so each popup starts from
     * Data.userData.historyFilterStatus. Toggling only changes the popup until Apply. Example:
     * stored status PAST_FILTER_SELECTED ticks Past, a tap on Upcoming sets both flags, and Apply
     * passes (true, true) to the fragment.
     */
    private fun showFilterPopup(view: View?) {

        var isUpComingChecked = false

        var isPastChecked = false

        val inflater =
            this.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val dialogView: View = inflater.inflate(R.layout.pop_menu_filter_history, null)

        popupWindow = PopupWindow(dialogView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val clUpcoming: ConstraintLayout =
            dialogView.findViewById(R.id.clUpcoming)
        val clPast: ConstraintLayout = dialogView.findViewById(R.id.clPast)

        val ivUpComing: AppCompatImageView = dialogView.findViewById(R.id.ivUpComing)
        val ivPast: AppCompatImageView = dialogView.findViewById(R.id.ivPast)

        val tvPast: AppCompatTextView = dialogView.findViewById(R.id.tvPast)
        val tvUpcoming: AppCompatTextView =
            dialogView.findViewById(R.id.tvUpcoming)
        val btApply: AppCompatButton = dialogView.findViewById(R.id.btHistoryFilterApply)
         // The popup never writes this status back; it is only reset to BOTH_FILTER_NOT_SELECTED
         // in onCreate and onOfferingSelected.
         val filterStatus:Int = Data.userData.historyFilterStatus

        if (filterStatus ==  HistoryFilterSelection.UPCOMING_FILTER_SELECTED.status){
            isUpComingChecked = true
            selectUpcomingTab(tvUpcoming,ivUpComing)
         }
        else if (filterStatus == HistoryFilterSelection.PAST_FILTER_SELECTED.status) {
            isPastChecked = true
            selectPastTab(tvPast,ivPast)
        }
        else if (filterStatus == HistoryFilterSelection.BOTH_FILTER_SELECTED.status) {
            isUpComingChecked = true
            isPastChecked = true
            selectUpcomingTab(tvUpcoming,ivUpComing)
            selectPastTab(tvPast,ivPast)
        }
        else if (filterStatus == HistoryFilterSelection.BOTH_FILTER_NOT_SELECTED.status) {
            deselectUpcomingTab(tvUpcoming,ivUpComing)
            deselectPastTab(tvPast,ivPast)
        }


        clUpcoming.setOnClickListener {
            if (isUpComingChecked) {
                deselectUpcomingTab(tvUpcoming, ivUpComing)
                isUpComingChecked = false
            } else {
                selectUpcomingTab(tvUpcoming, ivUpComing)
                isUpComingChecked = true
            }

        }

        clPast.setOnClickListener {
            if (isPastChecked) {
                deselectPastTab(tvPast, ivPast)
                isPastChecked = false
            } else {
                selectPastTab(tvPast, ivPast)
                isPastChecked = true
            }

        }

        // Routes the flags by serviceId, so the fragment for the current offering receives them; a
        // null fragment reference skips the call and the popup still closes.
        btApply.setOnClickListener {

            if (serviceId == 6) {
                rentalHistoryFragment?.applyFilter(isUpComingChecked, isPastChecked)
            }else{
                rideTransactionsFragment?.applyStatusFilter(isUpComingChecked, isPastChecked)
            }
            popupWindow.dismiss()
        }

        // Lets a tap outside dismiss the popup without applying the filter.
        popupWindow.isOutsideTouchable = true

        // Anchors the popup below the view that was clicked, the filter icon.
        popupWindow.showAsDropDown(view)
    }

    /**
     * Unchecked look: plain text colour and the empty check icon, mirroring selectPastTab.
     */
    private fun deselectPastTab(tvPast: AppCompatTextView?, ivPast: AppCompatImageView?) {
        tvPast?.setTextColor(ContextCompat.getColor(this, R.color.text_color))
        ivPast?.setImageResource(R.drawable.ic_history_uncheck)
    }

    private fun deselectUpcomingTab(tvUpcoming: AppCompatTextView?, ivUpComing: AppCompatImageView?) {
        tvUpcoming?.setTextColor(ContextCompat.getColor(this, R.color.text_color))
        ivUpComing?.setImageResource(R.drawable.ic_history_uncheck)
    }

    private fun refreshHistoryFragment() {
        // Service id 6 shows the rental history
        if (serviceId==6){
            showHistoryFragment(true)
        } else {
            showHistoryFragment(false)
        }

    }

    /**
     * Called from the offerings adapter, which exists only when more than one offering is enabled.
     * It hides the filter icon for service id 8, moves the isSelected flag to the tapped position,
     * resets the filter status so the next popup opens with both options unchecked, and then
     * reloads history for the new service.
     */
    override fun onOfferingSelected(data: HistoryOfferingsModel?, position: Int) {

        if (data?.serviceId == 8){
            binding?.ivFilterHistory?.visibility = View.GONE
        } else {
            binding?.ivFilterHistory?.visibility = View.VISIBLE
        }

        try {
            val getServiceData = Data.userData.historyEnabledOfferings
            if (getServiceData.size > 0) {
                for (g in getServiceData.indices) {
                    // Clears every flag first so exactly one offering is marked selected.
                    getServiceData[g].isSelected = false
                }

                getServiceData[position].isSelected = true

                historyOfferingsAdapter.updateList(getServiceData)
                // A null data throws here; the catch below logs it and the refresh does not run.
                serviceId = data!!.serviceId

                // Reset Status Filters
                Data.userData.historyFilterStatus = HistoryFilterSelection.BOTH_FILTER_NOT_SELECTED.status

                // Refresh History Fragment
                refreshHistoryFragment()

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDropLocationSelected(
        dropLatLng: LatLng?,
        dropAddress: String?,
        dropName: String?,
        poolFareId: Int?
    ) {

        // Forwards the new drop only while the ride fragment has a view, that is, while it is
        // attached and created.
        if (rideTransactionsFragment?.view != null) {

            rideTransactionsFragment?.submitModifiedDrop(dropLatLng,dropAddress,dropName, poolFareId)

        }
    }

    /**
     * Acts on the back stack count left after the caller's action. With 0 it defers to the default
     * back behaviour, with 1 it keeps the screen, with 2 it pops one more entry, and with more
     * than 2 it closes the activity.
     */
    override fun handleBackStack() {

        when (supportFragmentManager.backStackEntryCount) {
            0 -> super.onBackPressed()

            1 -> {
            }

            2 -> {
                supportFragmentManager.popBackStack()

            }
            else -> finish()
        }

    }

    /**
     * Uses the top back stack entry's name as a tag lookup, which works because every transaction
     * here uses the class name for both. With an empty stack, getBackStackEntryAt(-1) throws and
     * null is returned.
     */
    fun getCurrentFragment(): Fragment? {
        return try {
            val fragManager = supportFragmentManager
            fragManager.findFragmentByTag(
                fragManager.getBackStackEntryAt(
                    fragManager.backStackEntryCount - 1
                ).name
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun hideOfferings() {
        binding?.groupOfferings?.visibility = View.GONE
        binding?.ivFilterHistory?.visibility = View.GONE
    }

    /**
     * Runs the default back first and then handleBackStack on what remains. Afterwards it restores
     * the title, which fragments may have changed through setTitle, and reshows the offering tabs
     * and filter icon that overlay screens may have hidden through hideOfferings.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        binding?.tvTitle?.text = this.getString(R.string.history_screen_tv_my_rides)

        handleBackStack()



        val userData = Data.userData
        // Hides the tabs when the list holds exactly one offering and shows them otherwise.
        if (userData.historyEnabledOfferings != null && userData.historyEnabledOfferings.isNotEmpty() && userData.historyEnabledOfferings.size <= 1) {
            binding?.groupOfferings?.visibility = View.GONE
        } else {
            binding?.groupOfferings?.visibility = View.VISIBLE
        }


        // Service id 8 never shows the filter icon, matching onOfferingSelected.
        if (serviceId != 8){
            binding?.ivFilterHistory?.visibility = View.VISIBLE
        }


    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.ivBackIcon -> {
                onBackPressed()
            }

            R.id.ivFilterHistory -> {
                showFilterPopup(v)
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before the listeners and setupOfferingTabs below use it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_history)

        try {
            if (Data.userData != null){
                // Each visit to the screen starts with no status filter selected.
                Data.userData?.historyFilterStatus = HistoryFilterSelection.BOTH_FILTER_NOT_SELECTED.status
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }


        containerLayout = findViewById(R.id.flContainerOfferingHistory)
        binding?.ivBackIcon?.setOnClickListener(this)
        binding?.ivFilterHistory?.setOnClickListener(this)
        applyTitleTypeface()
        // Runs last because it commits a fragment into flContainerOfferingHistory, which the
        // content view must already contain.
        setupOfferingTabs()

    }

    /**
     * Marks the first offering selected again so the shared user data agrees with
     * setupOfferingTabs, which always starts from index 0 on the next visit.
     */
    override fun onDestroy() {
        super.onDestroy()

        val userData = Data.userData
        if (userData?.historyEnabledOfferings != null && userData.historyEnabledOfferings.isNotEmpty() && userData.historyEnabledOfferings.size > 0) {
            val getServiceData = userData.historyEnabledOfferings
            if (getServiceData.size > 0) {
                for (g in getServiceData.indices) {
                    getServiceData[g].isSelected = false
                }

                getServiceData[0].isSelected = true
            }
        }
    }
    /**
     * Adds the seat screen over the history in clTop, not in the history container, with its own
     * back stack entry so back removes it.
     */
    override fun onUpcomingRideAction(upcomingRide : UpcomingRide?) {
        supportFragmentManager.beginTransaction()
            .add(R.id.clTop,SelectSeatFragment.newInstance(upcomingRide,true), SelectSeatFragment::class.java.name)
            .addToBackStack(SelectSeatFragment::class.java.name)
            .commitAllowingStateLoss()
    }

    /**
     * Adds the summary on top of the history fragment in the same container, so the history
     * fragment stays underneath and a back press returns to it. A null datum or bookingId throws
     * at the !! before any transaction starts.
     */
    override fun onHistoryItemAction(datum: HistoryResponse.Datum?, cancelRide: Int) {
        val fragment: Fragment = ShuttleRideSummaryFragment()
        val bundle = Bundle()
        bundle.putInt(
            "booking_id",
            datum?.bookingId!!
        )
        bundle.putInt(
            "is_cancelled_ride",
            cancelRide
        )
        fragment.arguments = bundle
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.add(
            R.id.flContainerOfferingHistory,
            fragment,
            ShuttleRideSummaryFragment::class.java.name
        )
            .addToBackStack(ShuttleRideSummaryFragment::class.java.name)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Looks the fragment up by the class-name tag used in showHistoryFragment; null when none was
     * added.
     */
    private fun findRentalFragment(): RentalHistoryFragment? {
        return supportFragmentManager.findFragmentByTag(RentalHistoryFragment::class.java.name) as RentalHistoryFragment?

    }

    private fun findRideFragment(): RideTransactionsFragment? {
        return supportFragmentManager.findFragmentByTag(RideTransactionsFragment::class.java.name) as RideTransactionsFragment?

    }



    private fun applyTitleTypeface() {
        binding?.tvTitle?.typeface = Fonts.mavenMedium(this)
    }



    override fun onSeatInfoConfirmed(seatInfo: BookedSeats) {

    }

    override fun onSeatsChanged(currentSeatsSelected: ArrayList<BookedSeats>) {

    }

    override fun onSeatDeselected(seatInfo: BookedSeats) {
    }

    /**
     * Returns a new Handler on each call, tied to the looper of the calling thread.
     */
    override fun getHandler(): Handler {
        return Handler()
    }
    override fun onKeyboardStateHandler(keyboardListener: KeyboardLayoutListener.KeyBoardStateHandler?) {
    }

    override fun setTitle(text: String?) {
        binding?.tvTitle?.text = text
    }

    override fun onSeatSelectionDone() {
    }

    override fun onParentResume() {
    }

    override fun onParentPause() {
    }

    /**
     * Null until onCreate has looked up flContainerOfferingHistory.
     */
    override fun getContainerView(): View? {
        return containerLayout
    }
}

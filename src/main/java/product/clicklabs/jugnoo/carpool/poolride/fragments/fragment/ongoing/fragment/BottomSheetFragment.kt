/*
 * Shows a bottom sheet for editing the current ongoing-rides search (seat count, pickup, drop and
 * gender filter) and re-runs the search after each edit. When the dialog is shown, onDialogShow
 * wires the sheet behavior and calls populateViews, which fills the widgets from the parent's
 * current request and then attaches the click handlers. Every edit goes through updateRequest,
 * which changes the parent view model's request object in place and asks it to fetch rides again.
 * Pickup and drop edits arrive later through onActivityResult, after a place search activity
 * returns.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PlaceSearchActivty
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.OnGoingRidesRequest
import product.clicklabs.jugnoo.carpool.poolride.utiles.CarPoolUtils
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment

class BottomSheetFragment : BottomSheetDialogFragment() {
    lateinit var bottomSheet: View
    lateinit var behavior: BottomSheetBehavior<View>

    private fun onDialogShow(fragment: BottomSheetFragment,
                             bottomSheetDialog: BottomSheetDialog,
                             di: DialogInterface?) {
        // Looks up the sheet container by its design_bottom_sheet id; the non-null assertion
        // throws if the dialog has no such view.
        fragment.bottomSheet = bottomSheetDialog.findViewById<View>(com.stripe.android.R.id.design_bottom_sheet)!!
        fragment.behavior = BottomSheetBehavior.from(fragment.bottomSheet)

        // Dismiss the dialog once the sheet has been hidden
        fragment.behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                Log.e("Slide", slideOffset.toString())
            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    fragment.dismiss()
                }
            }
        })

        // Peek height equals the content's measured height, so the collapsed state shows the whole
        // content rather than a partial strip.
        fragment.behavior.peekHeight =
            fragment.requireView().findViewById<ConstraintLayout>(R.id.bottomsheet_content).getHeight()
        fragment.behavior.isHideable = true
        fragment.populateViews()
    }

    private fun populateViews() {
        ongoingRequest?.seats?.let {
            requireView().findViewById<TextView>(R.id.no_of_seats).text = it.toString()
        }
        ongoingRequest?.drop?.let {
            requireView().findViewById<TextView>(R.id.tvDropLocation).text = it.address
        }
        ongoingRequest?.pickup?.let {
            requireView().findViewById<TextView>(R.id.tvPickup).text = it.address
        }
        ongoingRequest?.gender?.let {
            // Gender is stored as an enum ordinal; a value matching none of the three leaves every
            // radio button unchecked.
            when (it) {
                CarPoolUtils.Gender.ALL.ordinal -> {
                    requireView().findViewById<RadioButton>(R.id.rb_none).isChecked = true
                }
                CarPoolUtils.Gender.MALE.ordinal -> {
                    requireView().findViewById<RadioButton>(R.id.rb_male).isChecked = true
                }
                CarPoolUtils.Gender.FEMALE.ordinal -> {
                    requireView().findViewById<RadioButton>(R.id.rb_female).isChecked = true
                }
            }
        }

        // Listeners are attached only after the initial values are set, so checking a radio button
        // above does not fire onGenderChanged and trigger an extra fetch.
        requireView().findViewById<Button>(R.id.inc_seat).setOnClickListener(::incrementSeats)
        requireView().findViewById<Button>(R.id.dec_seat).setOnClickListener(::decrementSeats)
        requireView().findViewById<TextView>(R.id.tvPickup).setOnClickListener(::openPickupSearch)
        requireView().findViewById<TextView>(R.id.tvDropLocation).setOnClickListener(::openDropSearch)
        requireView().findViewById<RadioGroup>(R.id.rb_group).setOnCheckedChangeListener(::onGenderChanged)
        // Hiding the sheet from the header leads to STATE_HIDDEN, and the callback in onDialogShow
        // then dismisses the fragment.
        requireView().findViewById<View>(R.id.sheet_header).setOnClickListener(::collapseSheet)
    }

    private fun incrementSeats(view: View) {
        val tvView = requireView().findViewById<TextView>(R.id.no_of_seats)
        // Keeps the count between 1 and 10, reading the current value back from the TextView,
        // which must hold an integer: "10" stays 10, "3" becomes 4 and triggers a fetch.
        if (tvView.text.toString().toInt() < 10) {
            tvView.text = (tvView.text.toString().toInt() + 1).toString()
            updateRequest(tvView.text.toString().toInt(), null, null, null)
        }
    }

    private fun decrementSeats(view: View) {
        val tvView = requireView().findViewById<TextView>(R.id.no_of_seats)
        // Lower bound of 1: "1" is left unchanged and no fetch runs, "2" becomes 1.
        if (tvView.text.toString().toInt() > 1) {
            tvView.text = (tvView.text.toString().toInt() - 1).toString()
            updateRequest(tvView.text.toString().toInt(), null, null, null)
        }
    }

    private fun openPickupSearch(view: View) {
        openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal())
    }

    private fun openDropSearch(view: View) {
        openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal())
    }

    /**
     * i is the id of the newly checked button; ids other than the three gender buttons are
     * ignored.
     */
    private fun onGenderChanged(group: RadioGroup, i: Int) {
        when (i) {
            R.id.rb_none -> updateRequest(null, CarPoolUtils.Gender.ALL, null, null)
            R.id.rb_male -> updateRequest(null, CarPoolUtils.Gender.MALE, null, null)
            R.id.rb_female -> updateRequest(null, CarPoolUtils.Gender.FEMALE, null, null)
        }
    }

    private fun collapseSheet(view: View) {
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Null arguments mean "leave that field as is", so callers pass only the field they changed;
     * the request is changed in place and the fetch runs even when every argument is null.
     */
    private fun updateRequest(pSeats: Int?, pGender: CarPoolUtils.Gender?, pPickup: UserLocations?, pDrop: UserLocations?) {
        if (parentFragment is OnGoingRidesFragment) {
            pSeats?.let { ongoingRequest?.seats = it }
            pGender?.let { ongoingRequest?.gender = it.ordinal }
            pPickup?.let { ongoingRequest?.pickup = it }
            pDrop?.let { ongoingRequest?.drop = it }
            (parentFragment as OnGoingRidesFragment).viewModel.fetchRides(ongoingRequest, false)
        }
    }

    /**
     * Re-read on each access from the parent's view model, so edits always apply to whatever
     * request the view model currently holds; the cast assumes the parent is OnGoingRidesFragment.
     */
    private val ongoingRequest: OnGoingRidesRequest? get() = (parentFragment as OnGoingRidesFragment).viewModel.getCurrentRidesRequest()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme)
        // Setup waits for the show event because the sheet container and the inflated content are
        // not available until the dialog is shown.
        bottomSheetDialog.setOnShowListener {
            onDialogShow(this@BottomSheetFragment, bottomSheetDialog, it)
        }
        return bottomSheetDialog
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pool_ride_bottom_sheet_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun openPlaceSearch(mode: Int) {
        // The request code 1011 must match the check in onActivityResult, or the result is
        // ignored.
        startActivityForResult(PlaceSearchActivty.createIntent(requireContext(), mode), 1011)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result bundle carries the search mode and the picked location under "data"; a
        // missing bundle gives a null mode, which matches neither branch, so nothing changes.
        if (requestCode == 1011 && data != null) {
            val bundle = data.getBundleExtra("data")
            // A bundle without "mode" is treated as a drop result.
            val mode = bundle?.getInt("mode",
                    PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()
            )
            val location = bundle?.getParcelable<UserLocations>("userLocation")
            when (mode) {
                PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal() -> {
                    // If no location came back, the field is set to null text and updateRequest
                    // keeps the old location but still refetches; for example, a PICKUP result
                    // with a null location still starts a new fetch.
                    requireView().findViewById<TextView>(R.id.tvDropLocation).setText(location?.address)
                    updateRequest(null, null, null, location)
                }
                PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal() -> {
                    requireView().findViewById<TextView>(R.id.tvPickup).setText(location?.address)
                    updateRequest(null, null, location, null)
                }
            }
        }
    }
}

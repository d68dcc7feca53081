/*
 * Shows a booking dialog where the user sets the seat count, pickup and drop for a carpool search,
 * editing the ride request held by the parent OnGoingRidesFragment's view model. onCreateView
 * inflates the layout and calls bindViews, which copies the request's current values into the
 * views and wires the clicks. Seat buttons and place-search results write their changes into that
 * shared request through applyFilters without fetching. Confirm then runs fetchRides with the
 * request, dismisses the dialog and notifies the host activity's listener. Place results return
 * through onActivityResult under request code 1011.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PlaceSearchActivty
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.ongoing.models.request.OnGoingRidesRequest
import product.clicklabs.jugnoo.carpool.poolride.utiles.CarPoolUtils
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.customer.alfa.R

class BookCarPoolFragment : DialogFragment() {

    // Reference to the root view for find-view operations
    private lateinit var mView: View

    // Listener to communicate booking confirmation back to parent
    private var listener: InteractionListener? = null

    // Callback interface for booking confirmation
    interface InteractionListener {
        fun onBookingConfirmed()
    }

    /** Fills the views from the parent's ride request and sets up the click handlers. */
    private fun bindViews() {
        // Holds the fragment so the click lambdas below can call openPlaceSearch on it.
        val keep = this
        (parentFragment as OnGoingRidesFragment).viewModel.getCurrentRidesRequest()?.seats
            ?.let {
                mView.findViewById<TextView>(R.id.no_of_seats)
                    .text = (parentFragment as OnGoingRidesFragment).viewModel.getCurrentRidesRequest()?.seats?.toString()
            }

        (parentFragment as OnGoingRidesFragment).viewModel.getCurrentRidesRequest()?.drop
            ?.let {
                mView.findViewById<TextView>(R.id.tvDropLocation)
                    .text = (parentFragment as OnGoingRidesFragment).viewModel.getCurrentRidesRequest()?.drop?.address
            }

        (parentFragment as OnGoingRidesFragment).viewModel.getCurrentRidesRequest()?.pickup
            ?.let {
                mView.findViewById<TextView>(R.id.tvPickup)
                    .text = (parentFragment as OnGoingRidesFragment).viewModel.getCurrentRidesRequest()?.pickup?.address
            }


        // Number seats + / - buttons
        mView.findViewById<Button>(R.id.inc_seat).setOnClickListener {
            // The seat text must parse as an Int; non-numeric text makes toInt throw a
            // NumberFormatException.
            val current = mView.findViewById<TextView>(R.id.no_of_seats).text.toString().toInt()
            // Seats stay within 1 to 10: at 10 the plus button does nothing, while at 3 it shows 4
            // and stores 4 in the request without fetching rides.
            if (current < 10) {
                mView.findViewById<TextView>(R.id.no_of_seats).text = (current + 1).toString()
                applyFilters(pSeats =mView.findViewById<TextView>(R.id.no_of_seats).text.toString().toInt())
            }
        }
        mView.findViewById<Button>(R.id.dec_seat).setOnClickListener {
            val current = mView.findViewById<TextView>(R.id.no_of_seats).text.toString().toInt()
            if (current > 1) {
                mView.findViewById<TextView>(R.id.no_of_seats).text = (current - 1).toString()
                applyFilters(pSeats =mView.findViewById<TextView>(R.id.no_of_seats).text.toString().toInt())
            }
        }

        // Search Pickup
        mView.findViewById<TextView>(R.id.tvPickup).setOnClickListener {
            keep.openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal()) }

        // Search drop
        mView.findViewById<TextView>(R.id.tvDropLocation).setOnClickListener{
            keep.openPlaceSearch(PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) }

        // Dialog confirm button
        mView.findViewById<Button>(R.id.bConfirm).setOnClickListener {
           // With no other arguments this writes nothing and only triggers fetchRides with the
           // request as already edited; the dialog is dismissed before the listener is told.
           applyFilters(callFilterApi = true)
            dismiss()
            listener?.onBookingConfirmed()
        }
    }

    /**
     * Writes the given options into the ride request owned by the parent fragment
     * and, when asked to, runs the filter request with it.
     */
    private fun applyFilters(
        pSeats: Int? = null,
        pGender: CarPoolUtils.Gender? = null,
        pPickup: UserLocations? = null,
        pDrop: UserLocations? = null,
        callFilterApi: Boolean? = false
    ) {
        // Returns silently when the parent is a different fragment, so no write or fetch happens.
        if (parentFragment !is OnGoingRidesFragment) return
        // Each non-null argument overwrites its field while null means unchanged; if the view
        // model has no current request, the safe calls skip every write.
        pSeats?.let {
            getRideRequest()?.seats = it
        }
        pGender?.let {
            // Gender is stored as the enum's ordinal, not the enum itself.
            getRideRequest()?.gender = it.ordinal
        }
        pPickup?.let {
            getRideRequest()?.pickup = it
        }
        pDrop?.let {
            getRideRequest()?.drop = it
        }

        callFilterApi?.let { call ->
            if (call) {
                (parentFragment as OnGoingRidesFragment).viewModel.fetchRides(getRideRequest(), true)
            }
        }


    }

    /** Handle results returned from the place search screen (pickup / drop selection). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only responses to openPlaceSearch's request code that carry an intent are handled.
        if (requestCode == 1011 && data != null) {
            val bundle = data.getBundleExtra("data")
            // A missing mode extra falls back to DROP; a missing bundle leaves mode null, which
            // matches neither branch below.
            val mode = bundle?.getInt(
                "mode",
                PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()
            )
            val userLocations = bundle?.getParcelable<UserLocations>("userLocation")

            when (mode) {
                PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal() -> {
                    // A null location clears the text, and applyFilters then leaves the request's
                    // drop unchanged.
                    mView.findViewById<TextView>(R.id.tvDropLocation).text = userLocations?.address
                    applyFilters(pDrop = userLocations)
                }
                PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal() -> {
                    mView.findViewById<TextView>(R.id.tvPickup).text = userLocations?.address
                    applyFilters(pPickup = userLocations)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host activity implements InteractionListener;
        // otherwise confirm just fetches and dismisses.
        if (context is InteractionListener) listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout
        mView = inflater.inflate(R.layout.pool_ride_dialog_book_ride, container, false)

        // Rounded background and no title bar
        dialog?.window?.let {
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_draw_corner_more_round)
            // requestFeature must run before the dialog's content is set, which DialogFragment
            // does after onCreateView returns.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        // Back presses and outside touches do not close the dialog, leaving the confirm button as
        // the way out here.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        bindViews()
        return mView
    }

    override fun onStart() {
        super.onStart()
        // Dim the screen behind the dialog
        val window = dialog?.window!!
        val lp = window.attributes
        // Darkens whatever is behind the dialog to 85 percent dim.
        lp.dimAmount = 0.85f
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        window.attributes = lp
    }



    // Convenience to access the shared ride request object
    private fun getRideRequest(): OnGoingRidesRequest? = (parentFragment as OnGoingRidesFragment).viewModel.getCurrentRidesRequest()


    // Utility to open place search screen for pickup / drop
    private fun openPlaceSearch(mode: Int) {
        // The chosen place comes back to this fragment's onActivityResult under code 1011.
        startActivityForResult(
            PlaceSearchActivty.createIntent(requireContext(), mode),
            1011
        )
    }
}

/*
 * Collects a pickup location, pickup time and drop-off time for a car rental search and opens the
 * vehicle listing once all three are valid. Values live in the fragment's own fetchVehicleRequest.
 * Times are stored in the form the date picker returns for the server, and shown after passing
 * through convertUtcToLocal and formatDisplayDateTime. The location comes back from
 * PlaceSearchActivty through onActivityResult with request code 1011. On Proceed the form is
 * copied into the injected transport, which updateFetchState resets when the screen opens with
 * every field empty.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PlaceSearchActivty
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarActivity
import product.clicklabs.jugnoo.p2prental.modules.findacar.activities.FindACarVehicleListing
import product.clicklabs.jugnoo.p2prental.modules.findacar.models.request.FetchVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.ptpbases.currentuserstatus.currentuserstatusfactory.CarRentalCurrentUserStatusFactory
import product.clicklabs.jugnoo.p2prental.utiles.DateTimeCallBack
import product.clicklabs.jugnoo.p2prental.utiles.DateTimePicker
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

class FindACarFragment : P2PBaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Obtained with the host activity as owner, so it is shared with anything else in that
     * activity that asks for FindACarViewModel.
     */
    private lateinit var viewModel: FindACarViewModel

    /**
     * Read only by restoreCarRentalState.
     */
    @Inject
    lateinit var currentUserStatusFactory: CarRentalCurrentUserStatusFactory

    /**
     * Receives the finished request on Proceed and is reset by updateFetchState.
     */
    @Inject
    lateinit var transport: InjectTransport
    /**
     * Working form state that belongs to the fragment instance rather than the view; onResume
     * redraws the text fields from it.
     */
    val fetchVehicleRequest = FetchVehicleRequest()


    companion object {
        fun newInstance(): FindACarFragment {
            return FindACarFragment()
        }
    }


    override fun onAttach(context: Context) {
        // Injection runs before initBaseFragment and super.onAttach, so the lateinit fields exist
        // before any lifecycle code can touch them.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.p2_prental_home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyLabelFonts()
        // If the fragment has no activity, none of the setup below runs and viewModel stays
        // uninitialized.
        activity?.let {
            viewModel =
                ViewModelProvider(it, viewModelFactory).get(FindACarViewModel::class.java)


            // Runs before any listener can fill a field, so on a fresh view all three texts are
            // empty and transport is fully reset.
            updateFetchState()
            handleIntent(it.intent)

            setClickListeners()
            restoreCarRentalState()
        }
    }

    /**
     * Checks address, start and end in that order and stops at the first empty one, showing an
     * error only on that field. Fields that pass have their error cleared. A failed range check
     * empties both times and shows a toast.
     */
    private fun validateForm(): Boolean {
        if (fetchVehicleRequest.address.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvPickupLocation)
                .setError(getString(R.string.rental_screen_tv_required_field))
            return false
        } else {
            requireView().findViewById<TextView>(R.id.tvPickupLocation)
                .setError(null)
        }

        if (fetchVehicleRequest.startTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvPickUpTime)
                .setError(getString(R.string.rental_screen_tv_required_field))
            return false
        } else {
            requireView().findViewById<TextView>(R.id.tvPickUpTime)
                .setError(null)
        }

        if (fetchVehicleRequest.endTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDropoffTime)
                .setError(getString(R.string.rental_screen_tv_required_field))
            return false
        } else {
            requireView().findViewById<TextView>(R.id.tvDropoffTime)
                .setError(null)
        }

        // parseDateTime turns the stored strings into values that isValidTimeRange compares; false
        // here means the pair was rejected.
        val isTimeExists = DateOperations.isValidTimeRange(
            DateOperations.parseDateTime(fetchVehicleRequest.startTime),
            DateOperations.parseDateTime(fetchVehicleRequest.endTime)
        )

        if (!isTimeExists) {
            // Both times are cleared together, so the user must choose pickup again and the
            // drop-off picker then follows on its own.
            fetchVehicleRequest.startTime = ""
            fetchVehicleRequest.endTime = ""
            requireView().findViewById<TextView>(R.id.tvDropoffTime)
                .setText("")
                requireView().findViewById<TextView>(R.id.tvPickUpTime)
                .setText("")
            Utils.showToast(
                context,
                context?.getString(R.string.please_select_appropriate_time)
            )
            return false
        }

        return true
    }
    /**
     * Uses the visible texts rather than fetchVehicleRequest to decide whether the form is blank.
     */
    private fun updateFetchState() {
        val isHomeFragmentStateCleared =
            (requireView().findViewById<TextView>(R.id.tvPickupLocation).text.isEmpty()
                    && requireView().findViewById<TextView>(R.id.tvPickUpTime).text.isEmpty()
                    && requireView().findViewById<TextView>(R.id.tvDropoffTime).text.isEmpty())
        if (isHomeFragmentStateCleared) {
            // A full reset happens only when every field is empty; the rental history item below
            // is reset on every call.
            transport.reset()
        }
        transport.resetRentalHistoryItem()
    }

    private fun applyLabelFonts() {
        requireView().findViewById<TextView>(R.id.tvPickupLocationLabel)
            .setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvPickupTimeLabel)
            .setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvDropOffTimeLabel)
            .setTypeface(Fonts.defaultTypeface(requireContext()), Typeface.BOLD)
    }

    /**
     * Redraws any non-empty request field after returning from another screen, such as the place
     * search or the listing; empty fields keep whatever text they show.
     */
    override fun onResume() {
        super.onResume()
        if (!fetchVehicleRequest.address.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tvPickupLocation)
                .setText(fetchVehicleRequest.address)
        }
        if (!fetchVehicleRequest.startTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvPickUpTime)
                .text =
                DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(fetchVehicleRequest.startTime))
        }
        if (!fetchVehicleRequest.endTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDropoffTime)
                .text =
                DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(fetchVehicleRequest.endTime))
        }
    }

    private fun restoreCarRentalState() {
        // The isInitialized guard keeps this from throwing if injection did not set the factory.
        // The check runs only while the stored int is 0, which is also the default when the key is
        // missing.
        if (::currentUserStatusFactory.isInitialized && Prefs.with(requireActivity())
                .getInt("car_rental_state_restore_checked", 0) == 0
        ) {
            currentUserStatusFactory.checkCurrentUserStatus()
        }
    }

    private fun setClickListeners() {
        // The menu tap is forwarded only when the host is FindACarActivity; any other host ignores
        // it.
        requireView().findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            with(activity) {
                (this as? FindACarActivity)?.onMenuClick()
            }
        }
        requireView().findViewById<Button>(R.id.btProceed).setOnClickListener {
            // Nothing is sent or started unless validateForm passes; its errors or toast tell the
            // user why.
            if (validateForm()) {
                val startTime = fetchVehicleRequest.startTime
                val endTime = fetchVehicleRequest.endTime
                val address = fetchVehicleRequest.address
                val latitude = fetchVehicleRequest.latitude
                val longitude = fetchVehicleRequest.longitude

                // Builds a new request from the form values, so later edits to fetchVehicleRequest
                // do not change the object handed to transport.
                transport.fetchVehicleRequest = (
                    FetchVehicleRequest(
                        startTime = startTime,
                        latitude = latitude,
                        longitude = longitude,
                        endTime = endTime,
                        address = address
                    )
                )
                val intent = Intent(context, FindACarVehicleListing::class.java)
                // The Proceed button is the shared element, and the transition name comes from a
                // string resource.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    requireActivity(),
                    requireView().findViewById<Button>(R.id.btProceed),
                    getString(R.string.transition_cancelled_too_many_rides)
                )
                ContextCompat.startActivity(
                    requireContext(),
                    intent,
                    options.toBundle()
                )

            }
        }
    }

    /**
     * The intent is not read; this only wires the three field listeners.
     */
    override fun handleIntent(pResponse: Intent) {
        initialView()
    }

    private fun initialView() {
        requireView().findViewById<TextView>(R.id.tvPickUpTime)
            .setOnClickListener {
                // Only onDateTimeSelected acts; the date-only and time-only callbacks are empty.
                val dateTimeCallBack = object : DateTimeCallBack {
                    override fun onDateSelected(pDate: String) {
                    }

                    override fun onTimeSelected(pTime: String) {
                    }

                    // The server form is kept in the request, and the text shows the converted
                    // local form.
                    override fun onDateTimeSelected(pDateTime: String, pForServerDateTime: String) {
                        requireView().findViewById<TextView>(R.id.tvPickUpTime)
                            .text =
                            DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(pForServerDateTime))
                        fetchVehicleRequest.startTime = pForServerDateTime
                        requireView().findViewById<TextView>(R.id.tvDropoffTime).let {
                            // Opens the drop-off picker right away, so choosing a pickup leads
                            // straight into choosing a drop-off.
                            it.performClick()
                        }

                        val isTimeExists = DateOperations.isValidTimeRange(
                            DateOperations.parseDateTime(fetchVehicleRequest.startTime),
                            DateOperations.parseDateTime(pForServerDateTime)
                        )

                        // If isValidTimeRange rejects the pair, any earlier drop-off is cleared so
                        // a stale end time cannot be submitted.
                        if (!isTimeExists) {
                            fetchVehicleRequest.endTime = ""
                            requireView().findViewById<TextView>(R.id.tvDropoffTime).text = ""
                        }
                    }

                }
                // Needs an attached AppCompatActivity host, because the cast result is forced
                // non-null.
                DateTimePicker(
                    (activity as AppCompatActivity?)!!,
                    dateTimeCallBack,
                    false,
                    false,
                    true
                ).showDatePicker()
            }
        requireView().findViewById<TextView>(R.id.tvDropoffTime)
            .setOnClickListener {
                // Drop-off can be picked only after a pickup text exists; otherwise the tap is
                // redirected to the pickup picker.
                if (!requireView().findViewById<TextView>(R.id.tvPickUpTime)
                        .text.isNullOrEmpty()
                ) {
                    val dateTimeCallBack = object : DateTimeCallBack {
                        override fun onDateSelected(pDate: String) {
                        }

                        override fun onTimeSelected(pTime: String) {
                        }

                        override fun onDateTimeSelected(
                            pDateTime: String,
                            pForServerDateTime: String
                        ) {
                            // The new end is checked against the stored start. For example, a
                            // drop-off earlier than the pickup is rejected, the field is cleared
                            // and a toast is shown.
                            val isTimeExists = DateOperations.isValidTimeRange(
                                DateOperations.parseDateTime(fetchVehicleRequest.startTime),
                                DateOperations.parseDateTime(pForServerDateTime)
                            )

                            if (isTimeExists) {
                            requireView().findViewById<TextView>(R.id.tvDropoffTime)
                                .text =
                                DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(pForServerDateTime))
                            fetchVehicleRequest.endTime = pForServerDateTime
                            } else {
                                fetchVehicleRequest.endTime = ""
                                requireView().findViewById<TextView>(R.id.tvDropoffTime).text = ""
                                Utils.showToast(
                                    context,
                                    context?.getString(R.string.please_select_appropriate_time)
                                )
                            }
                        }

                    }
                    // The parsed start time is passed to showDatePicker.
                    DateTimePicker(
                        (activity as AppCompatActivity?)!!,
                        dateTimeCallBack, false, false, true
                    ).showDatePicker(
                        DateOperations.parseDateTime(
                            fetchVehicleRequest.startTime
                        )
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.tvPickUpTime)
                        .let {
                        it.performClick()
                    }
                }
            }

        requireView().findViewById<TextView>(R.id.tvPickupLocation)
            .setOnClickListener {
                // Opens the place search in PICKUP mode under request code 1011, which
                // onActivityResult matches.
                activity?.runOnUiThread {
                    val intent = PlaceSearchActivty.createIntent(
                        requireContext(),
                        PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal(),
                        getString(R.string.rental_screen_tv_pickup_location)
                    )
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing search activity forward
                    // instead of stacking a new one.
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivityForResult(intent, 1011)
                }
            }
    }

    override fun onActivityResult(
        pRequestCode: Int,
        pResultCode: Int,
        pData: Intent?
    ) {
        super.onActivityResult(pRequestCode, pResultCode, pData)
        // Ignores other request codes and results that carry no data intent.
        if (1011 == pRequestCode && null != pData) {
            val bundle = pData.getBundleExtra("data")
            // When the bundle has no mode, DROP is assumed, and that branch does nothing.
            val mode = bundle?.getInt(
                "mode",
                PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()
            )
            val location = bundle?.getParcelable<UserLocations>("userLocation")

            when (mode) {
                PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal() -> {
                }
                PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal() -> {
                    requireView().findViewById<TextView>(R.id.tvPickupLocation)
                        .setText(location?.address)
                    // The !! throws if the bundle held no userLocation. After it, location is
                    // smart-cast to non-null for the next two lines.
                    fetchVehicleRequest.latitude = location?.latitude!!
                    fetchVehicleRequest.longitude = location.longitude
                    // The address is stored in the request as well as shown, which validateForm
                    // and onResume depend on.
                    fetchVehicleRequest.address = location.address
                }
            }
        }
    }

    override fun onDestroyView() {
        // Adds nothing to the base behaviour; the views are released by the framework.
        super.onDestroyView()
    }
}

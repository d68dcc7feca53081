/*
 * Shows one vehicle's details and lets the owner set a tariff, preferences, a pickup location and
 * a pickup/drop time window before switching the vehicle's listing status. onViewCreated runs
 * handleIntent, which gets the activity-scoped view model, wires the views, asks for the vehicle
 * detail and starts observing. When the detail arrives it is bound to the views, and
 * prepareChangeRequest builds or refreshes changeRequest with the status opposite to the current
 * one. The date pickers, the place-search result and validateInputs all write into that one
 * changeRequest, which is also saved to and restored from the instance-state bundle. Submitting
 * sends the request through the view model, and the response is shown in a dialog whose OK button
 * leaves the screen.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.squareup.picasso.Picasso

import dagger.android.support.AndroidSupportInjection

import javax.inject.Inject

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.carpool.poolride.activities.common.activities.PlaceSearchActivty
import product.clicklabs.jugnoo.carpool.poolride.activities.common.models.UserLocations
import product.clicklabs.jugnoo.fragments.PlaceSearchListFragment
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.ChangeEnableVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.FetchVehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.ChangeEnableVehicleResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.VehicleDetailResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.viewmodel.EnableVehicleSharedViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.DateTimeCallBack
import product.clicklabs.jugnoo.p2prental.utiles.DateTimePicker
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.LISTINGSTATUS
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Holds no vehicle data of its own; everything shown comes from the shared view model, and only
 * changeRequest carries user edits.
 */
class EnableVehicleFragment : P2PBaseFragment() {

    companion object {
        /**
         * Takes no arguments, since the vehicle is resolved by the view model's fetch and not by
         * fragment arguments.
         */
        fun newInstance() = EnableVehicleFragment()
    }

    /**
     * Filled by AndroidSupportInjection in onAttach, so it is ready before initViewModel reads it
     * in handleIntent.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Built with the activity as owner, so other fragments of the same activity that ask for this
     * class get the same instance.
     */
    private lateinit var viewModel: EnableVehicleSharedViewModel

    /**
     * Null until restored in onCreate or first built by prepareChangeRequest; while it is null the
     * pickers ignore taps and validateInputs returns false.
     */
    private var changeRequest: ChangeEnableVehicleRequest? = null
    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private val requestStateKey = "change_enable_vehicle_request"


    /**
     * The status is read from viewModel.listingItemResponse, not from vehicleDetail. Example: a
     * current status equal to LISTING_DISABLED.ordinal prepares a request with LISTING_ENABLED and
     * labels the button "enable listing". A status matching neither branch prepares nothing and
     * leaves the label unchanged.
     */
    private fun updateListingButton(vehicleDetail: VehicleDetailResponse) {

        // The next request toggles the current listing status
        val listingStatus = viewModel.listingItemResponse.currentStatus
        // currentStatus is an Int, so it is compared with the enum's ordinal position.
        if (listingStatus == LISTINGSTATUS.LISTING_DISABLED.ordinal) {

            prepareChangeRequest(vehicleDetail, LISTINGSTATUS.LISTING_ENABLED)
            requireView().findViewById<Button>(R.id.btEnableListing).text =
                resources.getString(R.string.rental_screen_tv_enable_listing)

        } else if (listingStatus == LISTINGSTATUS.LISTING_ENABLED.ordinal) {

            prepareChangeRequest(vehicleDetail, LISTINGSTATUS.LISTING_DISABLED)
            requireView().findViewById<Button>(R.id.btEnableListing).text =
                resources.getString(R.string.rental_screen_tv_disable_listing)
        }

    }

    /**
     * The title set here is a placeholder that bindVehicleDetail later replaces with the vehicle
     * number.
     */
    private fun setupActionBar() {
        requireView().findViewById<TextView>(R.id.actionbar_title).text =
            getString(R.string.rental_screen_tv_documents)

        requireView().findViewById<AppCompatImageView>(R.id.bt_back).setOnClickListener {
            onBackClicked(this)

        }
    }

    private fun onBackClicked(fragment: EnableVehicleFragment) {
        // Does nothing if the fragment is no longer attached to an activity.
        fragment.activity?.onBackPressed()
    }

    /**
     * Each string becomes one non-checkable chip, appended to the group in list order; an empty
     * list adds nothing.
     */
    private fun addChips(chipsLists: ArrayList<String>) {

        for (i in 0 until chipsLists.size) {
            // The chip is created with the group's context, so it uses the same theme as the
            // group.
            val ts = Chip(requireView().findViewById<ChipGroup>(R.id.chips_group).context)

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // setMargins takes pixel values, so this is a 1px gap on every side.
            params.setMargins(1, 1, 1, 1)
            ts.layoutParams = params
            ts.text = chipsLists[i]
            ts.isCloseIconVisible = false
            ts.chipBackgroundColor = resources.getColorStateList(R.color.grey_ee)
            ts.setTextColor(resources.getColor(R.color.black))
            ts.isClickable = true
            ts.isCheckable = false
            requireView().findViewById<ChipGroup>(R.id.chips_group).addView(ts)
        }

    }

    /**
     * Called once per view creation from setupListeners, after fetchVehicleDetail.
     */
    private fun setEventListener() {
        requireView().findViewById<Button>(R.id.btEnableListing).setOnClickListener {
            onEnableListingClicked(this)
        }

        requireView().findViewById<TextView>(R.id.tvPickupTIme).setOnClickListener {
            onPickupTimeClicked(this)
        }

        requireView().findViewById<TextView>(R.id.tvDropTime).setOnClickListener {
            onDropTimeClicked(this)
        }

        requireView().findViewById<EditText>(R.id.etTariff).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Prefills the tariff with "0", which validateInputs rejects, so the user must type a
        // nonzero amount before submitting.
        requireView().findViewById<EditText>(R.id.etTariff).setText("0")
    }

    private fun onEnableListingClicked(fragment: EnableVehicleFragment) {
        // validateInputs returns false whenever changeRequest is null, so the !! below is reached
        // only with a request present.
        if (fragment.validateInputs()) {
            fragment.viewModel.changeEnableVehicle(fragment.changeRequest!!, true)
        }
    }

    private fun onPickupTimeClicked(fragment: EnableVehicleFragment) {
        // Only the server-format string from the callback is stored; the display string is rebuilt
        // from it.
        DateTimePicker(fragment.activity as AppCompatActivity, object : DateTimeCallBack {
            override fun onDateSelected(date: String) = Unit
            override fun onTimeSelected(time: String) = Unit
            override fun onDateTimeSelected(dateTime: String, forServerDateTime: String) {
                // A selection made while no request exists is discarded.
                if (fragment.changeRequest != null) {
                    fragment.changeRequest!!.startTime = forServerDateTime
                    fragment.requireView().findViewById<TextView>(R.id.tvPickupTIme).text =
                        DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(forServerDateTime))
                    // Pickup time chosen, go on to the drop time
                    fragment.requireView().findViewById<TextView>(R.id.tvDropTime).performClick()
                    if (!DateOperations.isValidTimeRange(
                            DateOperations.parseDateTime(fragment.changeRequest!!.startTime),
                            DateOperations.parseDateTime(forServerDateTime)
                        )
                    ) {
                        fragment.changeRequest!!.endTime = ""
                        fragment.requireView().findViewById<TextView>(R.id.tvDropTime).text = ""
                    }
                }
            }
        }, false, false, true).showDatePicker()
    }

    /**
     * Opening the drop picker needs a prepared request; without one the tap is ignored.
     */
    private fun onDropTimeClicked(fragment: EnableVehicleFragment) {
        if (fragment.changeRequest == null) return
        // A drop time can only be picked after the pickup time
        if (fragment.changeRequest!!.startTime.isEmpty()) {
            // Opens the pickup picker instead; after a pickup is chosen, its callback clicks the
            // drop label again, so the user lands back here.
            fragment.requireView().findViewById<TextView>(R.id.tvPickupTIme).performClick()
        } else {
            // The parsed start time is handed to showDatePicker when the drop picker opens.
            DateTimePicker(fragment.activity as AppCompatActivity, object : DateTimeCallBack {
                override fun onDateSelected(date: String) = Unit
                override fun onTimeSelected(time: String) = Unit
                override fun onDateTimeSelected(dateTime: String, forServerDateTime: String) {
                    if (fragment.changeRequest != null) {
                        // The selection is checked against the stored startTime, so endTime only
                        // ever holds a value that passed isValidTimeRange, or is empty.
                        val isValid = DateOperations.isValidTimeRange(
                            DateOperations.parseDateTime(fragment.changeRequest!!.startTime),
                            DateOperations.parseDateTime(forServerDateTime)
                        )

                        if (isValid) {
                            fragment.changeRequest!!.endTime = forServerDateTime
                            fragment.requireView().findViewById<TextView>(R.id.tvDropTime).text =
                                DateOperations.formatDisplayDateTime(DateOperations.convertUtcToLocal(forServerDateTime))
                        } else if (!isValid) {
                            // On a failed check the old drop time is cleared too, so no earlier
                            // valid choice is kept.
                            fragment.changeRequest!!.endTime = ""
                            fragment.requireView().findViewById<TextView>(R.id.tvDropTime).text =
                                ""
                            Utils.showToast(
                                fragment.context,
                                fragment.context?.getString(R.string.please_select_appropriate_time)
                            )
                        }
                    }
                }
            }, false, false, true).showDatePicker(
                DateOperations.parseDateTime(fragment.changeRequest!!.startTime)
            )
        }
    }

    /**
     * The result does not come back here; it arrives through vehicleDetailLiveData, which
     * observeViewModel listens to.
     */
    private fun fetchVehicleDetail() {
        viewModel.fetchVehicleDetail(FetchVehicleDetailRequest(), true)

        requireView().findViewById<TextView>(R.id.tvLocation).setOnClickListener {
            onLocationClicked(this)
        }
    }

    private fun onLocationClicked(fragment: EnableVehicleFragment) {
        // Request code 1011 is the one onActivityResult checks; the search opens in PICKUP mode,
        // which is the only mode whose result is applied.
        fragment.startActivityForResult(
            PlaceSearchActivty.createIntent(
                fragment.requireContext(),
                PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal(),
                fragment.getString(R.string.rental_screen_tv_pickup_location)
            ), 1011
        )
    }

    private fun bindVehicleDetail(response: VehicleDetailResponse) {
        // A response without data binds nothing, so no change request is prepared from it.
        val data = response.data ?: return

        // An empty address keeps the label's current text, which may be a place picked earlier.
        if (data.currentAddress.length > 0) {
            requireView().findViewById<TextView>(R.id.tvLocation).text = data.currentAddress
        }
        requireView().findViewById<TextView>(R.id.tvVehicleName).text = data.modelName
        requireView().findViewById<TextView>(R.id.actionbar_title).text = data.vehicleNo

        // A null or empty image URL loads the local drawable, so the view never stays empty.
        if (data.image.isNullOrEmpty()) {
            Picasso.with(requireContext()).load(R.drawable.ic_left_view).placeholder(R.drawable.ic_left_view)
                .into(requireView().findViewById<ImageView>(R.id.ivVehicle))
        } else {
            Picasso.with(requireContext()).load(data.image).placeholder(R.drawable.ic_left_view)
                .into(requireView().findViewById<ImageView>(R.id.ivVehicle))
        }

        addChips(data.tags)
        // Called last in the binding so the request is prepared only from a response that had
        // data.
        updateListingButton(response)

        // The currency symbol comes from the global user data, not from the vehicle response.
        requireView().findViewById<TextView>(R.id.tvCurrency).text =
            Utils.getCurrencySymbol(Data.userData.getCurrency())
    }

    /**
     * Checks run in a fixed order: tariff text, request presence, preferences when a session id
     * exists, location, preferences, amount, pickup time, drop time, then the time range. The
     * first failure marks that field and returns false, and each check passed clears its field's
     * error. Preferences and amount are written into the request before the later checks, so they
     * are kept even when validation fails.
     */
    private fun validateInputs(): Boolean {
        val stringText = requireView().findViewById<EditText>(R.id.etTariff).text.toString().trim()
        // Only the exact text "0" is rejected here; "0.0" passes, becomes amount 0.0 and also
        // passes the later amount < 0 check.
        if (stringText.isEmpty() ||  stringText == "0") {
            requireView().findViewById<EditText>(R.id.etTariff).error = getString(R.string.rental_screen_tv_required_field)
            return false
        } else {

            if (changeRequest == null) return false
            changeRequest!!.preferences = requireView().findViewById<EditText>(R.id.etPreferneces).text.toString()
            changeRequest!!.amount =  stringText.toDouble()

            // With a non-blank sessionId the preferences field is required at this point, before
            // location is checked.
            if (!changeRequest!!.sessionId.isNullOrBlank() &&
            (changeRequest!!.preferences == null || changeRequest!!.preferences!!.isEmpty())) {
                requireView().findViewById<EditText>(R.id.etPreferneces).error = getString(R.string.rental_screen_tv_required_field)
                return false
            }
            requireView().findViewById<EditText>(R.id.etPreferneces).error = null


            // The location counts as missing only when both coordinates are exactly 0.0, the
            // default prepareChangeRequest uses when the detail has no latitude.
            if (changeRequest!!.currentLat == 0.0 && changeRequest!!.currentLng == 0.0) {
                requireView().findViewById<TextView>(R.id.tvLocation).error =
                    getString(R.string.rental_screen_tv_location_error_text)
                return false
            } else {
                requireView().findViewById<TextView>(R.id.tvLocation).error = null

                // Here preferences are required whatever the session id.
                if (changeRequest!!.preferences == null || changeRequest!!.preferences!!.isEmpty()) {
                    requireView().findViewById<EditText>(R.id.etPreferneces).error =
                        getString(R.string.rental_screen_tv_required_field)
                    return false
                } else {

                    requireView().findViewById<EditText>(R.id.etPreferneces).error = null

                    if (changeRequest!!.amount < 0) {
                        requireView().findViewById<EditText>(R.id.etTariff).error = getString(R.string.rental_screen_tv_required_field)
                        return false
                    } else {

                        requireView().findViewById<EditText>(R.id.etTariff).error = null

                        // An empty startTime means no pickup was picked, or an earlier range check
                        // cleared it.
                        if (changeRequest!!.startTime.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.tvPickupTIme).error =
                                getString(R.string.rental_screen_tv_required_field)
                            return false
                        } else {
                            requireView().findViewById<TextView>(R.id.tvPickupTIme).error = null

                            if (changeRequest!!.endTime.isEmpty()) {
                                requireView().findViewById<TextView>(R.id.tvDropTime).error =
                                    getString(R.string.rental_screen_tv_required_field)
                                return false
                            } else {

                                requireView().findViewById<TextView>(R.id.tvDropTime).error = null
                                // Both times can pass their own checks yet still fail here when
                                // they do not form a valid range.
                                val isValid = DateOperations.isValidTimeRange(
                                    DateOperations.parseDateTime(changeRequest!!.startTime),
                                    DateOperations.parseDateTime(changeRequest!!.endTime)
                                )

                                // An invalid range clears both times
                                if (!isValid) {
                                    // Both times are cleared so the user starts again from the
                                    // pickup picker.
                                    changeRequest!!.startTime = ""
                                    changeRequest!!.endTime = ""
                                    requireView().findViewById<TextView>(R.id.tvDropTime).text = ""
                                    requireView().findViewById<TextView>(R.id.tvPickupTIme).text = ""
                                    Utils.showToast(
                                        context,
                                        context?.getString(R.string.please_select_appropriate_time)
                                    )
                                    return false
                                }

                            }

                        }

                    }
                }
            }

        }
        // Reached only after every check above has passed.
        return true
    }

    /**
     * The fragment's view lifecycle is the owner, so these observers end with the view. Both
     * callbacks still check that the fragment is attached and its activity is not finishing.
     */
    private fun observeViewModel() {
        // Captured once so the observer lambdas pass this fragment to the handlers.
        val fragment = this@EnableVehicleFragment
        viewLifecycleOwner.let {
            viewModel.vehicleDetailLiveData.observe(it) { response ->
                onVehicleDetailChanged(fragment, response)
            }
            viewModel.changeEnableVehicleLiveData.observe(it) { response ->
                onChangeResponse(fragment, response)
            }
        }
    }

    private fun onVehicleDetailChanged(fragment: EnableVehicleFragment, response: VehicleDetailResponse) {
        // isAdded is tested first, so requireActivity is only called while the fragment is
        // attached.
        if (!fragment.isAdded || fragment.requireActivity().isFinishing)
            return

        fragment.bindVehicleDetail(response)
    }

    /**
     * The alert has an empty title and shows the server message, whatever the outcome.
     */
    private fun onChangeResponse(fragment: EnableVehicleFragment, response: ChangeEnableVehicleResponse) {
        if (!fragment.isAdded || fragment.activity?.isFinishing!!) return

        // Whatever the response, confirming the dialog leads to onErrorDialogOk and a back press.
        DialogPopup.showAlertWithListener(
            fragment.requireActivity(), "", response.message
        ) { view -> onErrorDialogOk(fragment, view) }
    }

    private fun onErrorDialogOk(fragment: EnableVehicleFragment, view: View) {
        // The clicked view is not used; the confirm action always goes back.
        fragment.requireActivity().onBackPressed()
    }

    /**
     * The action bar is set up before setupListeners starts the fetch, so the detail can later
     * replace the title.
     */
    private fun initViews() {
        setupActionBar()
        setupListeners()
    }

    private fun setupListeners() {
        // The fetch starts before observeViewModel runs, and the result is still delivered because
        // LiveData passes its latest value to a new active observer.
        fetchVehicleDetail()
        setEventListener()
    }

    private fun initViewModel() {
        // The !! throws if there is no activity; handleIntent calls this only after checking that
        // the fragment is added.
        viewModel = activity?.let {
            ViewModelProvider(it, viewModelFactory)
                .get(EnableVehicleSharedViewModel::class.java)
        }!!
    }

    // Updates a restored request, otherwise builds a new one from the vehicle details
    private fun prepareChangeRequest(vehicleDetail: VehicleDetailResponse, workingStatus: LISTINGSTATUS) {
        // A restored request keeps the user's times, amount, preferences and location; only
        // status, vehicle id and session id come from the new detail.
        if (changeRequest != null) {
            changeRequest!!.currentStatus = workingStatus.ordinal
            changeRequest!!.vehicleId = vehicleDetail.data?.vehicleId ?: 0
            changeRequest!!.sessionId = vehicleDetail.data?.sessionId
        } else {
            // Missing detail fields fall back to an empty address, latitude 0.0 and vehicle id 0;
            // longitude is passed through as it is.
            changeRequest = ChangeEnableVehicleRequest(
                preferences = vehicleDetail.data?.preferences,
                currentAddress = vehicleDetail.data?.currentAddress ?: "",
                currentLat = vehicleDetail.data?.currentLat ?: 0.0,
                currentLng = vehicleDetail.data?.currentLng,
                currentStatus = workingStatus.ordinal,
                vehicleId = vehicleDetail.data?.vehicleId ?: 0,
                sessionId = vehicleDetail.data?.sessionId
            )
        }
    }

    /**
     * The order matters: the view model must exist before initViews, because fetchVehicleDetail
     * calls it, and observers are attached after the fetch starts.
     */
    override fun handleIntent(pushIntent: Intent) {
        if (!isAdded || activity?.isFinishing!!) return

        Log.i("Push ", "Hnd")
        initViewModel()
        initViews()
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the place-search request from onLocationClicked is handled; a null result intent is
        // ignored.
        if (requestCode == 1011) {
            if (data != null) {
                val bundle = data.getBundleExtra("data")
                val mode =
                    bundle?.getInt("mode", PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal())
                val userLocation = bundle?.getParcelable<UserLocations>("userLocation")

                if (mode == PlaceSearchListFragment.PlaceSearchMode.DROP.getOrdinal()) {

                } else if (mode == PlaceSearchListFragment.PlaceSearchMode.PICKUP.getOrdinal()) {
                    // The label is updated even when there is no request to store the coordinates
                    // in.
                    requireView().findViewById<TextView>(R.id.tvLocation).text = userLocation?.address

                    if (changeRequest != null) {
                        changeRequest?.let {
                            it.currentLat = userLocation?.latitude!!
                            it.currentLng = userLocation.longitude
                            it.currentAddress = userLocation.address
                        }
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach so viewModelFactory is set before any later
        // lifecycle step uses it.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restoring the request keeps the user's picks across recreation; prepareChangeRequest
        // then refreshes it instead of replacing it.
        if (savedInstanceState != null && savedInstanceState.containsKey(requestStateKey)) {
            changeRequest =
                savedInstanceState?.getSerializable(requestStateKey) as ChangeEnableVehicleRequest
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.enable_vehicle_fragment, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved before the request exists, so onCreate then finds no key and leaves
        // changeRequest null.
        if (changeRequest != null) {
            outState.putSerializable(requestStateKey, changeRequest)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs on every view creation, using the hosting activity's launch intent.
        handleIntent(activity?.intent!!)
    }

}

/*
 * Runs a form for adding a rental vehicle: a photo, a chain of dependent spinners, a vehicle
 * number and server-defined extra fields, all sent to the activity-scoped view model in one insert
 * request. Picking a city fills the category spinner, and picking a category fetches make/model
 * data. That data fills the model spinner, and picking a model fills the make spinner. Network
 * results come back through LiveData observers that rebuild the matching adapter, and each spinner
 * keeps a placeholder at position 0 that counts as no choice. onViewCreated must obtain the view
 * model before handleIntent wires the views, observers and first fetches.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.squareup.picasso.RoundedCornersTransformation

import dagger.android.support.AndroidSupportInjection

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import javax.inject.Inject

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.AdditionalFieldAdapterRecyclerView
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.spinners.CitySpinnerAdapters
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.spinners.MakeSpinnerAdapters
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.spinners.VehiclTypeSpinnerAdapters
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.spinners.VehicleModelSpinnerAdapters
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.AdditionalFieldRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchCityRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleMakeModelDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.InsertVehicleInformationRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.AdditionalFieldItemModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.AdditionalFieldModelResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.CitiesItem
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.FetchCityResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.InsertNewVehicleResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.MakeModelModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.VehicleMakeModelResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.response.VehicleTypesItem
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.viewmodel.AddVehiclesFormListSharedViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.picker.ImageChooserDialog
import product.clicklabs.jugnoo.p2prental.utiles.picker.ImagePickerCallbacks
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Receives picked photos through ImagePickerCallbacks and keeps only the latest file, which is
 * then required for submission.
 */
class AddVehiclesInformationFragment : P2PBaseFragment(), ImagePickerCallbacks {
    /**
     * Filled by AndroidSupportInjection in onAttach and read in onViewCreated to build the shared
     * view model.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: AddVehiclesFormListSharedViewModel
    /**
     * Bundle key under which imagePathToCapture is written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private val imagePathKey = "imagePathToCapture"
    private var imagePathToCapture: String? = null
    /**
     * The photo picked through onPhotoSelected; while null, validateInputs rejects the form and
     * the "add image" group is shown.
     */
    private var vehicleImageFile: File? = null
    /**
     * Built at construction with this fragment as both host and callback receiver; its placeType
     * is set in onCreateView before any click can open the picker.
     */
    private val imageChooser = ImageChooserDialog(null, this, this)
    private lateinit var citySpinnerAdapters: CitySpinnerAdapters
    private lateinit var vehicleTypeSpinnerAdapters: VehiclTypeSpinnerAdapters
    private lateinit var vehicleModelSpinnerAdapters: VehicleModelSpinnerAdapters
    private lateinit var vehicleYearSpinnerAdapters: VehicleModelSpinnerAdapters
    private lateinit var makeSpinnerAdapters: MakeSpinnerAdapters
    private lateinit var additionalFieldAdapter: AdditionalFieldAdapterRecyclerView
    /**
     * Empty placeholder items inserted at index 0 of the city, category and make lists, so
     * position 0 of each spinner means nothing chosen.
     */
    private var defaultCity: CitiesItem = CitiesItem()
    private var defaultVehicleType: VehicleTypesItem = VehicleTypesItem()
    private var defaultMakeModel: MakeModelModel = MakeModelModel()
    /**
     * Injection runs before super.onAttach, so viewModelFactory is set well before onViewCreated
     * reads it.
     */
    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        imageChooser.placeType = 1024
        // Only present after a recreation; restores the value written under imagePathKey in
        // onSaveInstanceState.
        savedInstanceState?.let {
            imagePathToCapture = savedInstanceState.getString(imagePathKey)
            Log.i(
                "fetchVehicleDocumentRequest_____",
                "UploadDocumentFormListFragment oncreate called imagePathToCapture=$imagePathToCapture"
            )
        }
        return inflater.inflate(
            R.layout.add_vehicle_information_form_list_fragment,
            container,
            false
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.i(
            "AddVehiclesInformationFragment",
            "onSaveInstanceState called imagePathToCapture=$imagePathToCapture"
        )
        outState.putString(imagePathKey, imagePathToCapture)
        super.onSaveInstanceState(outState)
    }

    /**
     * Called from onViewCreated with the activity's intent, so the whole form is wired once per
     * created view; setupViews runs first because the year spinner and action bar need the
     * inflated view.
     */
    override fun handleIntent(pResponse: Intent) {
        Log.i("Push ", "Hnd")
        if (viewModel == null || !isAdded || activity?.isFinishing!!) return
        setupViews()
        // Observers are registered before the city and additional-field requests start; the
        // handlers build the city spinner and the extra-field list when results arrive.
        observeViewModel()
        fetchCities()
        fetchAdditionalFields()
        requireView().findViewById<Button>(R.id.btEnableListing).apply {
            setOnClickListener(::onEnableListingClicked)
        }
        requireView().findViewById<View>(R.id.vBgVehicleImage).apply {
            setOnClickListener(::onVehicleImageClicked)
        }
        requireView().findViewById<ImageView>(R.id.ivVehicleImagePreview).apply {
            setOnClickListener(::onVehiclePreviewClicked)
        }
        // Shows an already chosen photo again when the view is rebuilt, because vehicleImageFile
        // lives on the fragment and not in the view.
        updateVehicleImagePreview()
    }

    /**
     * The preview and the empty background both open the same picker, so a second pick replaces
     * the first photo.
     */
    private fun onVehiclePreviewClicked(pView: View) {
        imageChooser.showPicker(0, null)
    }

    private fun onEnableListingClicked(pView: View) {
        submitVehicleInformation()
    }

    private fun submitVehicleInformation() {
        // validateInputs is evaluated last, so no toast appears when the activity is missing or
        // finishing.
        if (activity != null && !activity?.isFinishing!! && validateInputs()) {
            // Casts are valid only because validateInputs already required every spinner position
            // to be above 0; a city whose cityId is null still throws through the !!.
            val cityId = requireView().findViewById<AppCompatSpinner>(R.id.tvCity).run {
                val cityItem = selectedItem as CitiesItem
                cityItem.cityId
            }!!
            val vehicleType = requireView().findViewById<AppCompatSpinner>(R.id.tvCategory).run {
                val cityItem = selectedItem as VehicleTypesItem
                cityItem.vehicleType
            }!!
            // The year goes to the request as the displayed string, exactly as it appears in the
            // year list.
            val vehicleModelYear = requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMakeYear).run {
                selectedItem as String
            }
            val vehicleNumber = requireView().findViewById<EditText>(R.id.etVehicleNumber).run {
                text.toString()
            }
            // The vehicleModel field is filled from the model id of the item picked in the
            // tvVehicleMake spinner.
            val vehicleModel = requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMake).run {
                val item = selectedItem as MakeModelModel
                item.pModelId
            }
            // Current values from the extra-fields adapter, already checked by
            // additionalFieldAdapter.validate in validateInputs.
            val additionalData = additionalFieldAdapter.selected
            // vehicleImageFile!! cannot fail here because validateInputs returns false while it is
            // null.
            viewModel.insertVehicleInformation(
                InsertVehicleInformationRequest(
                    vehicleNumber = vehicleNumber,
                    vehicleModelYear = vehicleModelYear,
                    vehicleType = vehicleType,
                    cityId = cityId,
                    vehicleModel = vehicleModel,
                    additionalField = additionalData
                ),
                vehicleImageFile!!,
                true
            )
            requireView().findViewById<EditText>(R.id.etVehicleNumber).error = null
        } else {
            // Only the vehicle number gets an inline error; a missing photo is reported by a toast
            // inside validateInputs, and unchosen spinners give no message.
            if (requireView().findViewById<EditText>(R.id.etVehicleNumber)
                    .text.toString().isEmpty()
            ) requireView().findViewById<EditText>(R.id.etVehicleNumber).error =
                resources.getString(R.string.rental_screen_tv_required_field)
        }
    }

    /**
     * Listener for the success alert; leaving through onBackPressed closes this form once the
     * insert has succeeded.
     */
    private fun closeAfterInsert(pView: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Checks in order: the photo first, with a toast and an early return. It then checks that
     * every adapter exists and that no spinner sits on its placeholder at position 0. Finally it
     * checks the extra fields and that the vehicle number is not empty.
     */
    private fun validateInputs(): Boolean {
        if (vehicleImageFile == null) {
            Utils.showToast(
                requireContext(),
                getString(R.string.rental_screen_alert_please_select_vehicle_image)
            )
            return false
        }
        val context = context ?: return false
        // The isInitialized checks are needed because the make, model and category adapters exist
        // only after the user has walked the spinner chain; without them, reading an unset
        // lateinit would throw.
        return (::citySpinnerAdapters.isInitialized && ::vehicleModelSpinnerAdapters.isInitialized
                && ::makeSpinnerAdapters.isInitialized && ::vehicleTypeSpinnerAdapters.isInitialized
                && ::vehicleYearSpinnerAdapters.isInitialized && ::additionalFieldAdapter.isInitialized
                && requireView().findViewById<AppCompatSpinner>(R.id.tvCity).selectedItemPosition > 0
                && requireView().findViewById<AppCompatSpinner>(R.id.tvModel).selectedItemPosition > 0
                && requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMake).selectedItemPosition > 0
                && requireView().findViewById<AppCompatSpinner>(R.id.tvCategory).selectedItemPosition > 0
                && requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMakeYear).selectedItemPosition > 0
                && additionalFieldAdapter.validate(context)
                && requireView().findViewById<EditText>(R.id.etVehicleNumber).text.toString().isNotEmpty())
    }

    private fun onVehicleImageClicked(pView: View) {
        imageChooser.showPicker(0, null)
    }

    /**
     * Can be called from onPhotoSelected when no view exists; it then does nothing, and
     * handleIntent shows the file later.
     */
    private fun updateVehicleImagePreview() {
        if (view == null) return
        if (vehicleImageFile != null) {
            // The file is loaded with rounded corners, and the placeholder drawable shows until
            // the load finishes.
            Picasso.with(requireContext())
                .load(vehicleImageFile!!)
                .transform(RoundedCornersTransformation(5, 5))
                .placeholder(R.drawable.ic_left_view).into(
                    requireView().findViewById<ImageView>(R.id.ivVehicleImagePreview)
                )
            // The "add" and "edit" groups are always opposite: one visible, one gone.
            requireView().findViewById<Group>(R.id.groupAddVehicleImage).apply {
                visibility = View.GONE
            }
            requireView().findViewById<Group>(R.id.groupEditVehicleImage).apply {
                visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<Group>(R.id.groupAddVehicleImage).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<Group>(R.id.groupEditVehicleImage).apply {
                visibility = View.GONE
            }
        }
    }

    private fun observeViewModel() {
        // The observers take this fragment's view as lifecycle owner, so they are removed when the
        // view is destroyed. The handlers still check isAdded.
        viewModel.fetchCityLiveData.observe(viewLifecycleOwner, ::handleCityResponse)
        viewModel.vehicleMakeModelLiveData.observe(
            viewLifecycleOwner,
            ::handleMakeModelResponse
        )
        viewModel.additionalFieldLiveData.observe(
            viewLifecycleOwner,
            ::handleAdditionalFieldsResponse
        )
        viewModel.insertVehicleLiveData.observe(
            viewLifecycleOwner,
            ::handleInsertVehicleResponse
        )
    }

    /**
     * The view model comes from ViewModelProvider on the activity, so this fragment shares one
     * instance with the activity's other fragments; it must be set before handleIntent, which
     * observes it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = activity?.run {
            ViewModelProvider(this, viewModelFactory)
                .get(AddVehiclesFormListSharedViewModel::class.java)
        }!!
        // Throws if the fragment has no activity or the activity has no intent.
        handleIntent(activity?.intent!!)
    }

    /**
     * Only the action bar and the year list are built here; the city, category, model and make
     * spinners wait for network data.
     */
    private fun setupViews() {
        setupActionBar()
        loadInitialData()
    }

    /**
     * Cities are requested for the device position stored in Data.latitude and Data.longitude.
     */
    private fun fetchCities() {
        viewModel.fetchCities(FetchCityRequest(Data.latitude, Data.longitude), true)
    }

    private fun loadInitialData() {
        setupVehicleYearSpinner()
    }

    /**
     * The reset helpers only move selections back to placeholder 0; the downstream adapters keep
     * their old lists until new data replaces them.
     */
    private fun resetMake() {
        requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMake).apply {
            setSelection(0, true)
        }
    }

    private fun resetModelAndMake() {
        requireView().findViewById<AppCompatSpinner>(R.id.tvModel).apply {
            setSelection(0, true)
        }
        requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMake).apply {
            setSelection(0, true)
        }
    }

    /**
     * Selecting the city placeholder calls this and clears every level below the city.
     */
    private fun resetCategoryAndModel() {
        requireView().findViewById<AppCompatSpinner>(R.id.tvCategory).apply {
            setSelection(0, true)
        }
        resetModelAndMake()
    }

    /**
     * Starts from the ptp_year resource array and fills in the last 16 years, from currentYear
     * minus 15 through currentYear, before binding the list to tvVehicleMakeYear.
     */
    private fun setupVehicleYearSpinner() {
        val yearArray =
            resources.getStringArray(R.array.ptp_year)
        val yearsList = ArrayList(yearArray.toList())

        try {
            val currentYear = Calendar.getInstance()[Calendar.YEAR]
            // Index 0 is skipped; it holds the placeholder that validateInputs rejects by
            // requiring position > 0.
            var startIndex = 1
            // Inserts each missing year of the last 15 years into the list, keeping its order
            for (i in currentYear - 15..currentYear) {
                if (!yearsList.contains(i.toString())) {
                    try {
                        // Example with current year Y and list [placeholder, Y-5, Y-4]: Y-15 to
                        // Y-6 are each smaller than yearsList[startIndex], so they go in at index
                        // 1 to 10. Y-5 and Y-4 are already present. Y-3 to Y are each greater than
                        // the last entry and are appended, so the result runs in ascending order.
                        if (i < Integer.parseInt(yearsList[startIndex])) {
                            yearsList.add(startIndex, i.toString())
                            startIndex++
                        } else if (i > Integer.parseInt(yearsList[yearsList.size - 1])) {
                            yearsList.add(i.toString())
                        }
                    } catch (e: Exception) {
                        // A parse or index failure moves startIndex one step forward, and the year
                        // is skipped for that pass.
                        startIndex++
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d("setMakeVehicleYearAdapter", "yearsList = $yearsList")
        vehicleYearSpinnerAdapters = VehicleModelSpinnerAdapters(
            requireContext(),
            R.layout.layout_spinner_ptp,
            yearsList
        )
        requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMakeYear).apply {
            adapter = vehicleYearSpinnerAdapters
        }
        vehicleYearSpinnerAdapters.notifyDataSetChanged()
        // Starts the year spinner on the placeholder, so the user must choose a year.
        requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMakeYear).apply {
            setSelection(0, true)
        }
    }

    /**
     * Position 0 is the placeholder and sends no request; otherwise the vehicle type at that
     * adapter position and the city id captured by setupCategorySpinner form the request.
     */
    private fun fetchVehicleMakeModels(position: Int, pCityId: Int?) {
        if (position == 0) return
        val vehicleType = vehicleTypeSpinnerAdapters.vehicleTypes[position]?.vehicleType
        viewModel.fetchVehicleMakeModelDetail(FetchVehicleMakeModelDetailRequest(vehicleType, pCityId), true)
    }

    /**
     * This is the only fetch started with false as its second argument; all others pass true.
     */
    private fun fetchAdditionalFields() {
        viewModel.fetchAdditionalFields(AdditionalFieldRequest(), false)
    }

    private fun setupActionBar() {
        requireView().findViewById<TextView>(R.id.actionbar_title).apply {
            text = getString(R.string.rental_screen_tv_check_list)
        }
        requireView().findViewById<AppCompatImageView>(R.id.bt_back).apply {
            setOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * A null list leaves the city spinner without an adapter, so citySpinnerAdapters stays unset
     * and validateInputs keeps failing.
     */
    private fun setupCitySpinner(pObjects: ArrayList<CitiesItem>?) {
        if (pObjects == null) return
        // The placeholder is inserted into the response's own list; the contains check stops a
        // second placeholder when LiveData hands the same response to a new observer.
        if (!pObjects.contains(defaultCity)) {
            pObjects.add(0, defaultCity)
        }
        citySpinnerAdapters = CitySpinnerAdapters(
            requireContext(),
            R.layout.layout_spinner_ptp,
            pObjects
        )
        requireView().findViewById<AppCompatSpinner>(R.id.tvCity).apply {
            adapter = citySpinnerAdapters
        }
        citySpinnerAdapters.notifyDataSetChanged()
        requireView().findViewById<AppCompatSpinner>(R.id.tvCity).apply {
            setSelection(0, true)
        }
        requireView().findViewById<AppCompatSpinner>(R.id.tvCity).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // Non-placeholder picks pass the city's own vehicleTypes list to the category
                    // spinner; a null cityId or vehicleTypes throws through the !!.
                    if (position != 0) {
                        setupCategorySpinner(
                            citySpinnerAdapters.cities[position].cityId!!,
                            citySpinnerAdapters.cities[position].vehicleTypes!!
                        )
                    } else {
                        resetCategoryAndModel()
                    }
                }

                // The onNothingSelected handlers of the city, category and model spinners put
                // their own spinner back on the placeholder.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    requireView().findViewById<AppCompatSpinner>(R.id.tvCity).apply {
                        setSelection(0, true)
                    }
                }
            }
        }
    }

    /**
     * pCityId is captured by the item listener, so later make/model requests use the city chosen
     * when this spinner was built.
     */
    private fun setupCategorySpinner(pCityId: Int?, pObjects: ArrayList<VehicleTypesItem>) {
        // This mutates the city item's list, so picking the same city again finds the placeholder
        // already present.
        if (!pObjects.contains(defaultVehicleType)) {
            pObjects.add(0, defaultVehicleType)
        }
        vehicleTypeSpinnerAdapters = VehiclTypeSpinnerAdapters(
            requireContext(),
            R.layout.layout_spinner_ptp,
            pObjects
        )
        requireView().findViewById<AppCompatSpinner>(R.id.tvCategory).apply {
            adapter = vehicleTypeSpinnerAdapters
        }
        vehicleTypeSpinnerAdapters.notifyDataSetChanged()
        requireView().findViewById<AppCompatSpinner>(R.id.tvCategory).apply {
            setSelection(0, true)
        }
        requireView().findViewById<AppCompatSpinner>(R.id.tvCategory).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    if (position != 0) {
                        // The make/model response arrives through vehicleMakeModelLiveData and
                        // handleMakeModelResponse, not as a return value.
                        fetchVehicleMakeModels(position, pCityId)
                    } else {
                        resetModelAndMake()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    requireView().findViewById<AppCompatSpinner>(R.id.tvCategory).apply {
                        setSelection(0, true)
                    }
                }
            }
        }
    }

    /**
     * c holds the keys of b, shown as the model choices; picking key c[position] fills the make
     * spinner with b[c[position]].
     */
    private fun setupModelSpinner(b: HashMap<String, ArrayList<MakeModelModel>>, c: ArrayList<String>) {
        // The placeholder is added unless either the literal "Select Vehicle Model" or the
        // localized string is already at hand, so c[0] is always a label and not a key.
        if (!c.contains("Select Vehicle Model") && !c.contains(
                resources.getString(
                    R.string.rental_screen_tv_select_model_name
                )
            )
        ) {
            c.add(
                0, resources.getString(R.string.rental_screen_tv_select_model_name)
            )
        }
        // The adapter gets a copy taken after the insert, so adapter position p and c[p] refer to
        // the same entry.
        vehicleModelSpinnerAdapters = VehicleModelSpinnerAdapters(
            requireContext(),
            R.layout.layout_spinner_ptp,
            c.toList()
        )
        requireView().findViewById<AppCompatSpinner>(R.id.tvModel).apply {
            adapter = vehicleModelSpinnerAdapters
        }
        vehicleModelSpinnerAdapters.notifyDataSetChanged()
        requireView().findViewById<AppCompatSpinner>(R.id.tvModel).apply {
            setSelection(0, true)
        }
        requireView().findViewById<AppCompatSpinner>(R.id.tvModel).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    if (position != 0) {
                        // A key whose list is missing or empty leaves the make spinner as it was,
                        // still holding the previous model's makes.
                        if (b[c[position]]?.isNotEmpty() == true) {
                            setupMakeSpinner(b[c[position]]!!)
                        }
                    } else {
                        resetMake()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    requireView().findViewById<AppCompatSpinner>(R.id.tvModel).apply {
                        setSelection(0, true)
                    }
                }
            }
        }
    }

    /**
     * pObjects is the list held in the make/model map, so the placeholder insert changes that map
     * entry and the contains check keeps it to one.
     */
    private fun setupMakeSpinner(pObjects: ArrayList<MakeModelModel>) {
        if (!pObjects.contains(defaultMakeModel)) {
            pObjects.add(0, defaultMakeModel)
        }
        makeSpinnerAdapters = MakeSpinnerAdapters(
            requireContext(),
            R.layout.layout_spinner_ptp,
            pObjects.toList()
        )
        requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMake).apply {
            adapter = makeSpinnerAdapters
        }
        makeSpinnerAdapters.notifyDataSetChanged()
        requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMake).apply {
            setSelection(0, true)
        }
        // Picking a make starts nothing; submitVehicleInformation reads the chosen item directly
        // from the spinner.
        requireView().findViewById<AppCompatSpinner>(R.id.tvVehicleMake).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    requireView().findViewById<AppCompatSpinner>(R.id.tvModel).apply {
                        setSelection(0, true)
                    }
                }
            }
        }
    }

    /**
     * A new adapter replaces the old one on each additional-field response; submit later reads its
     * selected data and calls validate on it.
     */
    private fun setupAdditionalFields(
        pAdditionalFields: HashMap<String, ArrayList<AdditionalFieldItemModel>>,
    ) {
        additionalFieldAdapter = AdditionalFieldAdapterRecyclerView(pAdditionalFields)
        requireView().findViewById<RecyclerView>(R.id.rvAdditionalFields).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        requireView().findViewById<RecyclerView>(R.id.rvAdditionalFields).apply {
            adapter = additionalFieldAdapter
        }
        additionalFieldAdapter.notifyDataSetChanged()
    }

    // region implemented interface
    override fun onPhotoSelected(
        pPhotoFile: File,
        pPlaceType: Int,
        pCarUploadImagesInformationFormListsModel: CarUploadImagesInformationFormListsModel?,
    ) {
        // pPlaceType and the form-list model are not used; any pick becomes the single vehicle
        // photo.
        vehicleImageFile = pPhotoFile
        updateVehicleImagePreview()
    }
    // endregion

    // region observer
    private fun handleCityResponse(pResponse: FetchCityResponse?) {
        // The observer handlers return early once the fragment is detached; setupCitySpinner
        // itself accepts a null list.
        if (!isAdded || activity?.isFinishing!!) return
        setupCitySpinner(pResponse?.data?.cities)
    }

    private fun handleMakeModelResponse(pResponse: VehicleMakeModelResponse?) {
        if (!isAdded || activity?.isFinishing!!) return
        // The map's key set is copied into a new ArrayList, so setupModelSpinner can insert its
        // placeholder without touching the map; a null response or map throws through the !!.
        setupModelSpinner(pResponse?.pVehicleMakeModel!!, ArrayList(
            pResponse.pVehicleMakeModel!!.keys.toList()))
    }

    private fun handleAdditionalFieldsResponse(pResponse: AdditionalFieldModelResponse?) {
        if (!isAdded || activity?.isFinishing!!) return
        // A null response throws here, because the !! is applied before the field is read.
        setupAdditionalFields(pResponse!!.pAdditionalFieldItemModel)
    }

    private fun handleInsertVehicleResponse(pResponse: InsertNewVehicleResponse?) {
        if (!isAdded || activity?.isFinishing!!) return
        // The alert has an empty title and shows the server message; closing it calls
        // closeAfterInsert, which leaves the screen.
        DialogPopup.showAlertWithListener(
            requireActivity(),
            "",
            pResponse!!.message,
            ::closeAfterInsert
        )
    }
    // endregion

    companion object
}

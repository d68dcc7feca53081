/*
 * Shows and edits a carpool user's vehicle details and ride preferences. On start it asks the view
 * model for preferences, and the observer stores the response, puts synthetic hide-phone and
 * flexible-ride rows at the head of the preference list, shows that list and fills the vehicle
 * fields. Make, model and colour are picked through chained dialogs: a new make opens the model
 * picker, and a new model opens the colour picker. Each dialog's list is rebuilt in getItems from
 * the stored response. Saving reads the synthetic rows back into their own fields, sends the rest,
 * and the update observer finishes the activity with result 101.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.country.picker.CountryPickerDialog
import com.country.picker.CountryPickerDialog.CountryPickerDialogInteractionListener
import com.country.picker.OnCountryPickerListener
import com.google.gson.GsonBuilder
import kotlinx.android.synthetic.main.layout_car_pool_preferences.*
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.adapter.PrefClickListener
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.adapter.UserPrefAdapter
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.AvailableColors
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.AvailableModels
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.CarPreferencesResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.SearchDataModel
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.UpdatePref
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.response.UserPreferences
import product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels.CarPoolPreferenceViewModel
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class CarPoolPreferenceFragments : Fragment() {

    /**
     * Fragment-manager tags for the three picker dialogs, one per kind, passed to
     * showPickerDialog.
     */
    private val makeDialogTag = "vehicle_make_dialog"
    private val modelDialogTag = "vehicle_model_dialog"
    private val colorDialogTag = "vehicle_color_dialog"
    private lateinit var mCarPoolPreferenceViewModel: CarPoolPreferenceViewModel
    /**
     * Holds one model entry whose brand stands for the chosen make; the model picker filters on
     * this brand and only opens while it is non-null.
     */
    private var selectedMake: AvailableModels? = null
    private var selectedModel: AvailableModels? = null
    private var selectedColor: AvailableColors? = null
    /**
     * Set only by the preferences observer; every picker list is derived from it, so pickers show
     * nothing useful before the first response arrives.
     */
    private var preferencesResponse: CarPreferencesResponse? = null
    /**
     * Backing lists refilled on each getItems call; canSearch reads their sizes from the latest
     * fill.
     */
    private val makeSearchResults = ArrayList<AvailableModels>()
    private val modelSearchResults = ArrayList<AvailableModels>()
    /**
     * The colour picker reads this list directly. It is filled when the make picker opens, or in
     * fillVehicleFields for a vehicle that already has a number and make.
     */
    private val colorResults = ArrayList<AvailableColors>()
    /**
     * Replaced by the adapter's edited list on every change, and still includes the synthetic id
     * -1 rows.
     */
    private var userPreferences: ArrayList<UserPreferences> = ArrayList()
    /**
     * Start at 0 and are overwritten by the response values, which may be null, and again at save
     * time from the synthetic rows.
     */
    private var hidePhoneValue: Int? = 0
    private var allowFlexibleValue: Int? = 0


    /**
     * Wraps a fixed colour list and enables search only when it has more than
     * NO_OF_COUNTRIES_TO_SHOW entries: 8 colours can be searched, 7 cannot, and a null list gives
     * false. Callers pass the live colorResults list, so the dialog sees whatever it holds when
     * shown.
     */
    class CustomisationInteractorListener(
        private val colors: List<AvailableColors>?,
    ) :
        CountryPickerDialogInteractionListener<AvailableColors> {
        override fun canSearch(): Boolean {
            return colors?.let {
                it.size > NO_OF_COUNTRIES_TO_SHOW
            } ?: false
        }

        override fun onSearchResults(searchResults: List<AvailableColors>?) {}

        override fun getItems(): List<AvailableColors>? = colors
    }

    /**
     * Enables or disables all four vehicle fields together. Enabled fields get the bordered white
     * background, and disabled ones lose their background.
     */
    private fun setFieldsEnabled(pMakeEnable: Boolean) {
        if (pMakeEnable) {
            enableView(et_vehicle_number)
            enableView(et_make)
            enableView(et_model)
            enableView(et_color)
        } else {
            disableView(et_vehicle_number)
            disableView(et_make)
            disableView(et_model)
            disableView(et_color)
        }
    }

    /**
     * This method initializes the [RecyclerView] for displaying user preferences
     **/
    private fun setupPreferencesList(userPreferences: List<UserPreferences?>) {
        // The cast requires the list to be an ArrayList; the observer passes the response's list.
        // The adapter callback swaps the fragment's userPreferences for the edited list, which
        // savePreferences later reads.
        val layoutManager = LinearLayoutManager(getActivity())
        rvPoolPreferences.apply {
            setLayoutManager(layoutManager)
            val dividerItemDecoration = DividerItemDecoration(context,
                layoutManager.orientation)
            isNestedScrollingEnabled = false
            addItemDecoration(dividerItemDecoration)
            adapter = UserPrefAdapter(userPreferences as ArrayList<UserPreferences>,
                object : PrefClickListener{
                    override fun onPreferencesChanged(items: ArrayList<UserPreferences>) {
                        this@CarPoolPreferenceFragments.userPreferences = items
                    }
                })
        }

    }

    private val makePickerListener = OnCountryPickerListener<AvailableModels> {
        onMakeSelected(it)
    }

    private val makeInteractionListener =
        object : CountryPickerDialogInteractionListener<AvailableModels> {

            // Counts the entries from the most recent getItems call, not the raw response.
            override fun canSearch(): Boolean {
                return makeSearchResults.size > NO_OF_COUNTRIES_TO_SHOW
            }

            override fun onSearchResults(searchResults: List<AvailableModels>?) {

            }

            override fun getItems(): List<AvailableModels>? {
                // Drops a model only when its brand matches the entry just before it, ignoring
                // case, so brands must arrive grouped to appear once. For example, brands [A, a,
                // B, A] give entries A, B, A. Each make entry is the first model of its run.
                makeSearchResults.clear()
                preferencesResponse?.let {
                    if (it.availableModels != null) {
                        for (i in 0 until it.availableModels!!.size) {
                            // Adjacent models of the same brand are listed once
                            if (!(i > 0 && (it.availableModels
                                    ?.get(i - 1)?.brand
                                    .equals(it.availableModels
                                        ?.get(i)?.brand,
                                        ignoreCase = true))))
                                makeSearchResults.add(it.availableModels!![i])

                        }
                    }
                }

                // As a side effect, opening the make picker refills colorResults, so the colour
                // picker opened after a model choice has the full list.
                if (preferencesResponse != null) {
                    if (preferencesResponse?.availableColors != null) {
                        colorResults.clear()
                        preferencesResponse?.availableColors?.let {
                            colorResults.addAll(it)
                        }
                    }
                }
                return makeSearchResults
            }
        }

    private val modelPickerListener = OnCountryPickerListener<AvailableModels> {
        onModelSelected(it)
    }
    private val modelInteractionListener =
        object : CountryPickerDialogInteractionListener<AvailableModels> {
            override fun canSearch(): Boolean {
                return modelSearchResults.size > NO_OF_COUNTRIES_TO_SHOW
            }

            override fun onSearchResults(searchResults: List<AvailableModels>?) {}
            // Builds fresh entries carrying only id and name, so no brand is kept, and keeps the
            // models whose brand matches selectedMake, ignoring case. It relies on selectedMake
            // being non-null, which showModelPicker checks before opening, and on each model's id
            // and name being non-null.
            override fun getItems(): List<AvailableModels> {
                modelSearchResults.clear()
                preferencesResponse?.let {
                    if (it.availableModels != null) {
                        for (i in 0 until it.availableModels!!.size) {
                            val model = AvailableModels(
                                it.availableModels!![i].modelId!!,
                                it.availableModels!![i].modelName!!
                            )
                            if (selectedMake!!.brand.equals(it.availableModels?.get(i)?.brand,
                                    ignoreCase = true))
                                modelSearchResults.add(model)
                        }
                    }
                }

                return modelSearchResults
            }
        }
    private val colorPickerListener = OnCountryPickerListener<AvailableColors> {
        onColorSelected(it)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.layout_car_pool_preferences, container, false)
    }

    /**
     * Observers are registered before fetchPreferences, so the response of that call reaches the
     * preferences observer. Fields start disabled until the edit icon is tapped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mCarPoolPreferenceViewModel = ViewModelProviders.of(this).get(CarPoolPreferenceViewModel::class.java)
        setFieldsEnabled(false)
        observeViewModel()
        setClickListeners()
        mCarPoolPreferenceViewModel.fetchPreferences(getParamsForVehicleInfo(), true)
    }

    private fun observeViewModel() {
        mCarPoolPreferenceViewModel = ViewModelProviders.of(this).get(CarPoolPreferenceViewModel::class.java)
        // Any emitted update result closes the hosting activity with code 101 and the activity's
        // own intent. Both observers use the activity as lifecycle owner.
        mCarPoolPreferenceViewModel.getUpdateResponse().observe(getActivity()!!, Observer {
            requireActivity().apply {
                setResult(101, intent)
                finish()
            }
        })

        mCarPoolPreferenceViewModel.getPreferencesResponse().observe(getActivity()!!, Observer {
            Log.d("PushCustomerObserverResponse",  GsonBuilder().setPrettyPrinting().create().toJson(it))
            // Stored first because the picker getItems methods and fillVehicleFields read it.
            preferencesResponse = it
            if (!it.availableModels.isNullOrEmpty()) {
                // Prefill the make field with the brand of the first available model
                setDefaultMake(it)
            }
            // Guarantees a list so the synthetic rows below can be inserted.
            if (it.userPreferences == null) {
                it.userPreferences = arrayListOf()
            }
            it.hidePhoneNumber?.let { hidePhone ->
                val hidePhoneNumber = UserPreferences(-1,
                    getString(R.string.carpool_screen_tv_hide_phone_number), hidePhone)
                // The hide-phone row always goes first, with id -1; savePreferences reads it back
                // by its name.
                it.userPreferences?.add(0, hidePhoneNumber)
            }

            it.allowFlexibleRide?.let { allowFlexible ->
                val allowFlexibleRide = UserPreferences(-1,
                    getString(R.string.carpool_screen_tv_allow_flexible_ride),
                    allowFlexible)
                // The flexible-ride row goes right after hide-phone, or first when there is none;
                // savePreferences reads it back by its name and leaves both synthetic rows out of
                // what it sends.
                it.userPreferences?.add(if (it.hidePhoneNumber != null) 1 else 0, allowFlexibleRide)
            }

            // The list is non-null by this point, so the card is hidden only when there are
            // neither server nor synthetic rows.
            if (it.userPreferences?.isNullOrEmpty() != false) {
                cvPreferences.visibility = View.GONE
            }else {
                cvPreferences.visibility = View.VISIBLE
                setupPreferencesList(it.userPreferences!!)
            }

            // Runs after setDefaultMake, so a make from vehicleInfo overwrites the default brand;
            // setText with null clears a field.
            fillVehicleFields()
        })

    }

    private fun fillVehicleFields() {
        et_vehicle_number.setText(preferencesResponse?.vehicleInfo?.vehicleNumber)
        et_make.setText(preferencesResponse?.vehicleInfo?.make)
        et_model.setText(preferencesResponse?.vehicleInfo?.model)

        et_color.setText(preferencesResponse?.vehicleInfo?.color)
        // Takes the same list object passed to setupPreferencesList, synthetic rows included.
        userPreferences           = preferencesResponse?.userPreferences as ArrayList<UserPreferences>
        hidePhoneValue            = preferencesResponse?.hidePhoneNumber
        allowFlexibleValue        = preferencesResponse?.allowFlexibleRide

        // Colours are preloaded only for a vehicle with a non-empty number and make. This lets the
        // colour picker work without first opening the make picker.
        if (preferencesResponse?.vehicleInfo?.vehicleNumber?.isNotEmpty() == true &&
            preferencesResponse?.vehicleInfo?.make?.isNotEmpty() == true &&
            preferencesResponse?.availableColors != null) {
            colorResults.clear()
            preferencesResponse?.availableColors?.let {
                colorResults.addAll(it)
            }
        }
    }

    /**
     * Sets only the text. selectedMake stays null, so the model picker still demands a make chosen
     * from the dialog.
     */
    private fun setDefaultMake(response: CarPreferencesResponse?) {
        et_make.setText(response?.availableModels?.get(0)?.brand)
    }

    private fun setClickListeners() {
        // Vehicle edit, make, model and Color click
        idEditVehicle.setOnClickListener {
            toggleVehicleEdit()
        }

        et_make.setOnClickListener {
            showPickerDialog(makeInteractionListener,
                makePickerListener,
                makeDialogTag,
                getString(R.string.carpool_screen_tv_select_make)
            )
        }

        et_model.setOnClickListener {
            showModelPicker()
        }

        et_color.setOnClickListener {
            // The dialog is built over colorResults. If that list is still empty, showPickerDialog
            // shows the no-results toast instead.
            showPickerDialog(CustomisationInteractorListener(colorResults),
                colorPickerListener,
                colorDialogTag,
                getString(R.string.carpool_screen_tv_select_color)
            )
        }

        // Save preferences on save button click
        btnSave.setOnClickListener {
            savePreferences()
        }
    }

    /**
     * The vehicle-number field's enabled state serves as the flag for all four fields; the edit
     * icon is hidden while editing.
     */
    private fun toggleVehicleEdit() {
        if (et_vehicle_number.isEnabled) {
            setFieldsEnabled(false)
            idEditVehicle.visibility = View.VISIBLE
        } else {
            setFieldsEnabled(true)
            idEditVehicle.visibility = View.GONE
        }
    }

    /**
     * This method validates user entered vehicle model and fires the API to save user preferences
     **/
    private fun savePreferences() {
        // Passes when a model was picked in this session or the field holds text from the server.
        // In the second case the request carries a null modelId.
        if (selectedModel == null && et_model.text.isNullOrEmpty()) {
            Toast.makeText(requireContext(),
                getString(R.string.carpool_screen_tv_invalid_model),
                Toast.LENGTH_SHORT)
                .show()
            return
        }
        // The synthetic hide-phone and flexible-ride rows (id -1, added in the observer) are read
        // into their own fields by their names. Only server-provided preferences are sent, and the
        // shown list is left whole, so a failed save can be tried again.
        userPreferences.firstOrNull { it.preferenceId == -1 && it.name == getString(R.string.carpool_screen_tv_hide_phone_number) }
            ?.let { hidePhoneValue = it.active }
        userPreferences.firstOrNull { it.preferenceId == -1 && it.name == getString(R.string.carpool_screen_tv_allow_flexible_ride) }
            ?.let { allowFlexibleValue = it.active }
        // modelId and colorId are null unless picked in this session. The vehicle number is sent
        // trimmed.
        val pref = UpdatePref(
            modelId = selectedModel?.modelId,
            colorId = selectedColor?.colorId,
            vehicleNumber = et_vehicle_number.text.toString().trim(),
            hidePhoneNumber = hidePhoneValue,
            allowFlexibleRide = allowFlexibleValue,
            userPreferences = userPreferences.filter { it.preferenceId != -1 }
        )
        mCarPoolPreferenceViewModel.updatePreferences(pref, true)
    }

    /**
     * Request parameters for the fetch are only the shared defaults from HomeUtil.
     */
    private fun getParamsForVehicleInfo() = HomeUtil.DefaultParams()

    private fun enableView(pView: View) {
        pView.setBackgroundResource(R.drawable.background_white_rounded_bordered)
        pView.isEnabled = true
    }

    private fun disableView(pView: View) {
        pView.setBackgroundResource(0)
        pView.isEnabled = false
    }

    /**
     * Brands are compared case-sensitively here, while the pickers ignore case. Picking the same
     * brand again does nothing and opens no model picker. A new make then opens the model picker.
     */
    private fun onMakeSelected(make: AvailableModels) {
        if (selectedMake == null || !selectedMake!!.brand.equals(make.brand)) {
            selectedMake = make
            et_make.setText(make.brand)

            // Clear if there was any value selected earlier for colour and model
            if (selectedModel != null) {
                // Model and colour are cleared together, but only when a model had been picked. A
                // colour picked without a model stays.
                selectedModel = null
                et_model.setText(String())

                selectedColor = null
                et_color.setText(null)
            }
            showModelPicker()
        }
    }

    private fun onColorSelected(it: AvailableColors) {
        selectedColor = it
        et_color.setText(it.color)
    }

    private fun onModelSelected(model: AvailableModels) {
        // Re-picking the same model id is ignored. A new model immediately opens the colour
        // picker, which needs colorResults to have been filled.
        if (selectedModel == null || model.modelId != selectedModel?.modelId) {
            et_model.setText(model.modelName)
            selectedModel = model
            // Once model is selected show the colour list
            showPickerDialog(CustomisationInteractorListener(colorResults),
                colorPickerListener,
                colorDialogTag,
                getString(R.string.carpool_screen_tv_select_color))
        }
    }

    private fun showModelPicker() {
        // Only a make chosen from the dialog counts; make text from the server or setDefaultMake
        // does not set selectedMake.
        if (selectedMake != null) {
            showPickerDialog(modelInteractionListener, modelPickerListener, modelDialogTag, getString(R.string.carpool_screen_tv_select_model))
        } else {
            Toast.makeText(requireContext(),
                getString(R.string.carpool_screen_tv_invalid_make),
                Toast.LENGTH_SHORT)
                .show()
        }
    }

    fun <T : SearchDataModel?> showPickerDialog(interactionListener: CountryPickerDialogInteractionListener<T>,
                                                pickerListener: OnCountryPickerListener<T>,
                                                tag: String,
                                                title: String) {
        // getItems is called once here to decide whether to show the dialog. That call also fills
        // the backing list that canSearch measures. An empty or null result shows a toast and no
        // dialog.
        val items = interactionListener.getItems()
        if (items != null && items.isNotEmpty()) {
            // The dialog is shown with the activity's fragment manager under the given tag, so
            // each picker kind has its own tag.
            CountryPickerDialog.newInstance<T>(title, false).apply {
                setCountryPickerListener(pickerListener)
                setDialogInteractionListener(interactionListener)
            }.show(requireActivity().supportFragmentManager, tag)
        } else {
            Toast.makeText(requireActivity(),
                getString(R.string.carpool_screen_alert_no_results_found),
                Toast.LENGTH_SHORT)
                .show()
        }
    }

    companion object {
        // Lists longer than this can be searched in the picker dialog
        private const val NO_OF_COUNTRIES_TO_SHOW = 7

        fun newInstance(): CarPoolPreferenceFragments {
            return CarPoolPreferenceFragments()
        }
    }
}

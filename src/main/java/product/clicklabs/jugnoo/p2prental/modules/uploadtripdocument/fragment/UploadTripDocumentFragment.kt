/*
 * Lets the user upload photos for one form step, showing its image slots in a list and keeping
 * them on the screen until the uploaded count equals the required count. The step arrives as a
 * navigation argument, and documents come through an activity-scoped shared view model. Each
 * fetched response replaces the model with the fetched entry that has the same formId, then
 * rebuilds the toolbar, the list and the confirm button. Photos chosen in the picker come back
 * through onPhotoSelected and go to the view model's uploadDocument. The picker state and the
 * vehicle id are saved to the bundle, so after recreation the picker resumes and the documents are
 * fetched again.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dagger.android.support.AndroidSupportInjection

import java.io.File

import javax.inject.Inject

import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.adapters.UploadTripVehicleDocumentAdapter
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.request.FetchTripVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.response.FetchUploadtripVehicleDocumentResponse
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.viewmodel.UploadTripeVehiclesDocumentsSharedViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.picker.ImageChooserDialog
import product.clicklabs.jugnoo.p2prental.utiles.picker.ImagePickerCallbacks
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class UploadTripDocumentFragment : P2PBaseFragment(), ImagePickerCallbacks {

    private lateinit var vehicleDocumentAdapter : UploadTripVehicleDocumentAdapter
    private val args: UploadTripDocumentFragmentArgs by navArgs()
    /**
     * Starts as the navigation argument and is later swapped by selectMatchingModel; the
     * isInitialized checks guard any use before loadArguments has run.
     */
    private lateinit var carUploadModel : CarUploadImagesInformationFormListsModel
    private lateinit var navController: NavController

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: UploadTripeVehiclesDocumentsSharedViewModel

    private  var imagePath: String? = null
    /**
     * The picker holds selectedIndex, formModel and placeType while it is open, and these are the
     * values onSaveInstanceState persists and onCreate restores.
     */
    private val mImagePicker = ImageChooserDialog(null, this, this)

    /**
     * Bundle keys shared by onSaveInstanceState, onCreate and onViewCreated; changing one breaks
     * restoring state that was saved under the old key.
     */
    private val imagePathKey = "imagePathToCapture"
    private val pixelkey = "imgPixel"
    private val modelKey = "imageInformationModel"
    private val positionKey = "imagePosition"
    private  val vehicleIdKey = "pVehicleId"
    override fun onAttach(context: Context) {
        // Injection runs before anything else because onViewCreated needs viewModelFactory to
        // build the view model.
        AndroidSupportInjection.inject(this)
        this.initBaseFragment()
        super.onAttach(context)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the picker state so a photo chosen while the fragment was recreated still
        // reaches onPhotoSelected with its slot and form model.
        savedInstanceState?.let {
            this.imagePath = savedInstanceState.getString(imagePathKey)
            this.mImagePicker.selectedIndex = (savedInstanceState.getInt(pixelkey))
            this.mImagePicker.formModel = (savedInstanceState.getSerializable(modelKey) as CarUploadImagesInformationFormListsModel?)
            this.mImagePicker.placeType = (savedInstanceState.getInt(positionKey))
            Log.d("fetchVehicleDocumentRequest_____","UploadTripDocumentFragment oncreate called imagePathToCapture=${imagePath}")
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.upload_document_form_list_fragment,container,false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d("fetchVehicleDocumentRequest_____","UploadTripDocumentFragment onSaveInstanceState called imagePathToCapture="+imagePath+", mImagePicker.imgPixel = ${mImagePicker.selectedIndex}")
        outState.putString(imagePathKey, imagePath)
        outState.putInt(pixelkey, mImagePicker.selectedIndex)
        outState.putSerializable(modelKey, mImagePicker.formModel)
        outState.putInt(positionKey, mImagePicker.placeType)
        // viewModel is only assigned in onViewCreated, so a save that happens before then writes
        // no vehicle id.
        if (this::viewModel.isInitialized) {
            outState.putString(vehicleIdKey, viewModel.vehicleRequest.vehicleId)
        }
    }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()
        // Scoping the provider to the activity lets this fragment share the view model instance
        // and its fetched data with other fragments under the same activity. Observing with
        // viewLifecycleOwner stops delivery once the view is destroyed.
        activity?.let { fragmentActivity ->
            viewModel = ViewModelProvider(fragmentActivity, viewModelFactory)[UploadTripeVehiclesDocumentsSharedViewModel::class.java]
            viewModel.tripVehicleDocumentsResponse.observe(viewLifecycleOwner){
                onVehicleDocumentsFetched(it)
            }
        }!!
        Log.d("fetchVehicleDocumentRequest_____","UploadTripDocumentFragment onViewCreated savedInstanceState="+savedInstanceState)
       // On a fresh start no fetch is issued here, so the list appears only when
       // tripVehicleDocumentsResponse emits. After recreation the saved vehicle id triggers a new
       // fetch, and its response rebuilds the UI.
       if (savedInstanceState == null) {
           this.mImagePicker.selectedIndex = (viewModel.imagePixel)
       }else{
           viewModel.fetchTripVehicleDocuments(FetchTripVehicleRequest(savedInstanceState.getString(vehicleIdKey)!!))
       }
        navController = Navigation.findNavController(view)

        // The callback is tied to this fragment's lifecycle. With everything uploaded it pops back
        // to upload_trip_form_list_fragment and keeps that screen; otherwise it shows an alert and
        // stays. For example, 3 uploaded of 4 required shows the alert.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                if (this@UploadTripDocumentFragment::carUploadModel.isInitialized && carUploadModel.uploadedImages.size == carUploadModel.requiredImagesCount){
                    navController.popBackStack(R.id.upload_trip_form_list_fragment,false)
                }else{
                    DialogPopup.alertPopup(requireActivity(),"",getString(R.string.rental_screen_alert_please_upload_all_images))
                }
            }
        })
    }

    /**
     * Only handleIntent calls this, so the screen is built only after a fetch has delivered data.
     */
    private fun refreshUi() {
        setupToolbar()
        setupViews()
    }

    private fun setupViews() {
        setupRecyclerView()
        setupConfirmButton()

    }

    private fun setupConfirmButton() {
        requireView().findViewById<Button>(R.id.btConfirmUploadDocument).setOnClickListener {
            onConfirmClicked(it)
        }
    }

    private fun setupToolbar() {
        requireView().findViewById<TextView>(R.id.actionbar_title).text = getString(R.string.rental_screen_tv_documents)

        requireView().findViewById<AppCompatImageView>(R.id.bt_back).setOnClickListener {
            onBackClicked(it)
        }
    }

    private fun onConfirmClicked(view: View) {
        // activity?.onBackPressed goes through the dispatcher callback registered in
        // onViewCreated, which checks the count again and pops the back stack.
        if (this::carUploadModel.isInitialized && carUploadModel.uploadedImages.size == carUploadModel.requiredImagesCount){
            activity?.onBackPressed()
        }else{
            DialogPopup.alertPopup(requireActivity(),"",getString(R.string.rental_screen_alert_please_upload_all_images))
        }

    }

    private fun onBackClicked(it: View) {
        if (this::carUploadModel.isInitialized && carUploadModel.uploadedImages.size == carUploadModel.requiredImagesCount){
            activity?.onBackPressed()
        }else{
            DialogPopup.alertPopup(requireActivity(),"",getString(R.string.rental_screen_alert_please_upload_all_images))
        }
    }

    private fun setupRecyclerView() {
        // A new adapter is built on every refresh, so the list shows the model that
        // selectMatchingModel picked last.
        vehicleDocumentAdapter = UploadTripVehicleDocumentAdapter(carUploadModel, this)
        requireView().findViewById<RecyclerView>(R.id.rvDocuments).layoutManager = LinearLayoutManager(requireContext()) //vertical linear
        requireView().findViewById<RecyclerView>(R.id.rvDocuments).adapter = vehicleDocumentAdapter
    }

    override fun onPhotoSelected(photoFile: File, placeType: Int, formModel: CarUploadImagesInformationFormListsModel?) {
        // A null form model drops the photo without uploading it. placeType, formId and documentId
        // are sent as strings.
        if (formModel != null) {
            viewModel.uploadDocument(requireActivity(),photoFile,placeType.toString(),formModel.formId.toString(),formModel.documentId.toString() )
        }
    }

    /**
     * The first argument is not read; pos and formModel are handed to the picker.
     */
    fun onImageSlotClicked(any: Any, pos: Int,formModel : CarUploadImagesInformationFormListsModel?) {
        mImagePicker.showPicker(pos,formModel)
    }

    private fun loadArguments(){
        carUploadModel = args.CarUploadImagesInformationFormListsModel
    }


    private fun onVehicleDocumentsFetched(response : FetchUploadtripVehicleDocumentResponse){
        // Null or empty data leaves the current model and UI as they are.
        if (!response.data.isNullOrEmpty()){
            selectMatchingModel(response.data!!)
            if (activity != null) {
                // The intent is passed only to trigger refreshUi; handleIntent does not read it.
                handleIntent(activity?.intent!!)
            }
        }
    }

    private fun selectMatchingModel(models: ArrayList<CarUploadImagesInformationFormListsModel>){
        // The match is by formId, and the first match wins. For example, with argument formId 7
        // and fetched ids [5, 7, 7], the first entry with id 7 is kept. With no match, the
        // argument model stays.
        if (!this::carUploadModel.isInitialized || models.isEmpty()){
            return
        }

        for (i in 0 until models.size){
            if (models[i].formId == (carUploadModel.formId)){
                carUploadModel = models[i]
                return
            }
        }

    }

    /**
     * Ignores the intent and rebuilds the toolbar, list and confirm button from the current
     * carUploadModel.
     */
    override fun handleIntent(intent: Intent) {
        Log.d("Push ", "Hnd")
        refreshUi()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}

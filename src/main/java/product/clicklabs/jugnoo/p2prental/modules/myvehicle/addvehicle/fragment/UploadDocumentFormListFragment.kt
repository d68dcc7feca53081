/*
 * Lists the vehicle's documents and lets the user attach a photo to each, uploading it through the
 * shared ViewModel. onViewCreated takes the activity-scoped ViewModel and calls handleIntent,
 * which starts the document fetch, builds the list and then registers observers. A row tap reaches
 * onItemImageSelected, which opens ImageChooserDialog for that row; the fragment is the dialog's
 * ImagePickerCallbacks, and onPhotoSelected sends the file with the document and vehicle ids. Any
 * jsonLiveData value triggers a refetch, and the picker's state is saved and restored across
 * recreation.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.android.support.AndroidSupportInjection
import java.io.File
import javax.inject.Inject
import kotlinx.android.synthetic.main.upload_document_form_list_fragment.*
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.AddVehicleDocumentsAdapter
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleDocumentsRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.viewmodel.AddVehiclesFormListSharedViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.p2prental.utiles.picker.ImageChooserDialog
import product.clicklabs.jugnoo.p2prental.utiles.picker.ImagePickerCallbacks
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class UploadDocumentFormListFragment: P2PBaseFragment(), ImagePickerCallbacks {

	companion object {
	}

	private lateinit var documentsAdapter: AddVehicleDocumentsAdapter

	@Inject
	lateinit var viewModelFactory: ViewModelProvider.Factory
	private lateinit var viewModel: AddVehiclesFormListSharedViewModel
	private var imagePath: String? = null
	/**
	 * Created with the fragment instance, so its selectedIndex, formModel and placeType outlive
	 * view recreation; onSaveInstanceState and onCreate carry them across full recreation.
	 */
	private var imageChooserDialog = ImageChooserDialog(null, this@UploadDocumentFormListFragment, this)
	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; each value must be read back under
	 * the key it was written with.
	 */
	private val imagePathKey = "imagePathToCapture"
	private val imagePixelKey = "imgPixel"
	private val imageInformationKey = "imageInformationModel"
	private val imagePositionKey = "imagePosition"
	/**
	 * Cleared and refilled in place, never reassigned, so the list given to documentsAdapter in
	 * setupRecyclerView is the one that changes.
	 */
	private var documents: ArrayList<CarUploadImagesInformationFormListsModel> = ArrayList()

	private fun fetchDocuments() {
		viewModel.fetchVehicleDocuments(FetchVehicleDocumentsRequest(), true)
	}

	private fun observeViewModel() {
		// A null or empty data list leaves the current rows as they are, so an empty reply never
		// clears the screen.
		viewModel.fetchVehicleDocumentLiveData.observe(viewLifecycleOwner) {
			if (!it!!.data.isNullOrEmpty()) {
				documents.clear()
				documents.addAll(it.data!!)
				documentsAdapter.notifyDataSetChanged()
				imageChooserDialog.selectedIndex=(it.imgPixel)
			}
		}
		// Only the arrival of a value matters; its content is ignored and the documents are
		// fetched again.
		viewModel.jsonLiveData.observe(viewLifecycleOwner){
			fetchDocuments()
		}
	}

	private fun initViews() {
		setupActionBar()
		// Runs before observeViewModel registers the observers, yet a stored result is still
		// delivered, since LiveData gives a new observer its latest value once the view starts.
		fetchDocuments()
		setupViews()
	}

	private fun setupViews() {
		setupRecyclerView()
		setupConfirmButton()
	}

	private fun setupActionBar() {
		actionbar_title.text = getString(R.string.rental_screen_tv_documents)
		bt_back.setOnClickListener {
			activity?.onBackPressed()
		}
	}

	private fun setupRecyclerView() {
		documentsAdapter = AddVehicleDocumentsAdapter(documents, this@UploadDocumentFormListFragment)
		rvDocuments.layoutManager = LinearLayoutManager(requireContext())
		rvDocuments.adapter = documentsAdapter
	}

	/**
	 * A null model means nothing is uploaded. The document's id, the vehicle's id and placeType
	 * are sent as strings.
	 */
	override fun onPhotoSelected(
		photoFile: File,
		placeType: Int,
		model: CarUploadImagesInformationFormListsModel?
	) {
		model?.apply {
			viewModel.uploadPicToServer(
				requireActivity(), photoFile, placeType.toString(),
				documentId.toString(),
				viewModel.listingItemResponse.vehicleId.toString()
			)
		}
	}

	override fun handleIntent(intent: Intent) {
		Log.debug("Push ", "Hnd")
		initViews()
		observeViewModel()
	}

	override fun onAttach(context: Context) {
		AndroidSupportInjection.inject(this)
		initBaseFragment()
		super.onAttach(context)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Restores the picker's row model and place type after recreation; Bundle.getInt returns 0
		// for a key that was never saved.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString(imagePathKey)
			imageChooserDialog.selectedIndex=savedInstanceState.getInt(imagePixelKey)
			imageChooserDialog.formModel = savedInstanceState.getSerializable(imageInformationKey) as CarUploadImagesInformationFormListsModel?
			imageChooserDialog.placeType = savedInstanceState.getInt(imagePositionKey)
			Log.debug(
				"fetchVehicleDocumentRequest_____",
				"UploadDocumentFormListFragment oncreate called imagePathToCapture=$imagePath"
			)
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		val rootView = inflater.inflate(R.layout.upload_document_form_list_fragment, container, false)

		return rootView
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		Log.debug(
			"fetchVehicleDocumentRequest_____", "UploadDocumentFormListFragment onSaveInstanceState called " +
					"imagePathToCapture=$imagePath, mImagePicker.imgPixel = ${imageChooserDialog.selectedIndex}"
		)
		// Writes the same four keys that onCreate reads, so the picker can resume for the row
		// chosen before the fragment was destroyed.
		outState.putString(imagePathKey, imagePath)
		outState.putInt(imagePixelKey, imageChooserDialog.selectedIndex)
		outState.putSerializable(imageInformationKey, imageChooserDialog.formModel)
		outState.putInt(imagePositionKey, imageChooserDialog.placeType)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		viewModel = activity?.let {
			ViewModelProvider(
					it,
					viewModelFactory
			).get(AddVehiclesFormListSharedViewModel::class.java)
		}!!
		handleIntent(activity?.intent!!)

	}

	fun onItemImageSelected(
		data: Any,
		pos: Int,
		model: CarUploadImagesInformationFormListsModel?
	) {
		// Opens the picker for the tapped position with that row's document model.
		imageChooserDialog.showPicker(pos, model)
	}

	private fun setupConfirmButton() {
		// Confirming only navigates back; each photo is uploaded as soon as onPhotoSelected
		// receives it.
		btConfirmUploadDocument.setOnClickListener {
			activity?.onBackPressed()
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

}

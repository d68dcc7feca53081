/*
 * Shows the three steps of adding a vehicle (car information, documents and approval) as a
 * RecyclerView whose rows reflect the vehicle's status. After injection in onAttach, onViewCreated
 * takes the activity-scoped shared ViewModel and calls handleIntent, which registers the LiveData
 * observers before building the screen. Three placeholder rows marked not uploaded are shown while
 * a detail fetch runs, and each vehicleDetailLiveData value then replaces them through
 * buildFormLists. onResume fetches again so the statuses refresh.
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
import javax.inject.Inject
import kotlinx.android.synthetic.main.add_vehicle_form_list_fragment.*
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.adapters.AddVehicleFormListRecyclerViewAdapter
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.views.FormListsModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.viewmodel.AddVehiclesFormListSharedViewModel
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.VehicleDetailResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.ListingItemResponse
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class AddVehicleDetailFormListFragment: P2PBaseFragment() {

	companion object {
		/** @return A new instance of this fragment. */
		fun newInstance() = AddVehicleDetailFormListFragment()

	}

	@Inject
	lateinit var viewModelFactory: ViewModelProvider.Factory
	private lateinit var viewModel: AddVehiclesFormListSharedViewModel
	private lateinit var recyclerViewAdapter: AddVehicleFormListRecyclerViewAdapter

	/**
	 * Cleared and refilled in place, never reassigned, so the instance handed to the adapter in
	 * initRecyclerView stays the one that holds the rows.
	 */
	private var formLists: ArrayList<FormListsModel> = ArrayList()

	/**
	 * Starts the detail fetch and returns the placeholders at once; the fetched rows arrive later
	 * through the vehicleDetailLiveData observer set in handleIntent, which replaces these.
	 */
	private fun getFormLists(): ArrayList<FormListsModel> {
		viewModel.fetchVehicleDetail()
		return defaultFormLists()
	}

	/**
	 * Placeholder rows, all NOT_UPLOADED, shown until the first detail response arrives.
	 */
	private fun defaultFormLists(): ArrayList<FormListsModel> {
		return ArrayList<FormListsModel>().apply {
			add(
				FormListsModel(
					0,
					getString(R.string.rental_screen_tv_fill_car_information),
					P2PStatuses.DocumentStatus.NOT_UPLOADED.ordinal, 1
				)
			)
			add(
				FormListsModel(
					0,
					getString(R.string.rental_screen_tv_upload_car_documents),
					P2PStatuses.DocumentStatus.NOT_UPLOADED.ordinal, 1
				)
			)
			add(
				FormListsModel(
					0,
					getString(R.string.rental_screen_tv_submit_for_approval),
					P2PStatuses.DocumentStatus.NOT_UPLOADED.ordinal, 1
				)
			)
		}
	}

	/**
	 * Returns an empty list when response.data is null. The car info and document rows are added
	 * only for status 1 (UPLOADED) or 0 (NOT_UPLOADED); any other value drops that row, so the
	 * list can hold fewer than three entries. The approval row is always added when data is
	 * present, and a null verificationStatus throws.
	 */
	private fun buildFormLists(response: VehicleDetailResponse): ArrayList<FormListsModel> = ArrayList<FormListsModel>().apply {
		response.data?.let {
			// Example: requiredInformationFilled = 1 and requiredDocumentUploaded = 2 give two
			// rows, car information as UPLOADED and then the approval row.
			if (it.requiredInformationFilled == 1) {
				add(
					FormListsModel(
						0,
						getString(R.string.rental_screen_tv_fill_car_information),
						P2PStatuses.DocumentStatus.UPLOADED.ordinal, 1
					)
				)
			} else if (it.requiredInformationFilled == 0) {
				add(
					FormListsModel(
						0,
						getString(R.string.rental_screen_tv_fill_car_information),
						P2PStatuses.DocumentStatus.NOT_UPLOADED.ordinal, 1
					)
				)
			}
			if (it.requiredDocumentUploaded == 1) {
				add(
					FormListsModel(
						0,
						getString(R.string.rental_screen_tv_upload_car_documents),
						P2PStatuses.DocumentStatus.UPLOADED.ordinal, 1
					)
				)
			} else if (it.requiredDocumentUploaded == 0) {
				add(
					FormListsModel(
						0,
						getString(R.string.rental_screen_tv_upload_car_documents),
						P2PStatuses.DocumentStatus.NOT_UPLOADED.ordinal, 1
					)
				)
			}
			// The approval step takes its status value straight from the response
			add(
				FormListsModel(
					0, getString(R.string.rental_screen_tv_submit_for_approval),
					it.verificationStatus!!, 1
				)
			)
		}
	}

	private fun initViews() {
		setupActionBar()
		populateRecyclerView()
	}

	override fun handleIntent(intent: Intent) {
		Log.debug("Push ", "Hnd")
		// The observers are registered before initViews starts the first fetch, so its result has
		// a listener. Because the ViewModel belongs to the activity, a value these LiveData
		// already hold is handed to the new observers once the view starts, so a recreated view
		// shows the last response rather than the placeholders.
		if (viewModel != null && isAdded && !requireActivity().isFinishing) {

			// A newly inserted vehicle becomes the listing the ViewModel works on, built from its
			// id alone, and the detail is fetched again for that id.
			viewModel.insertVehicleLiveData.observe(viewLifecycleOwner) {
				viewModel.listingItemResponse = ListingItemResponse(vehicleId = it.mInsertNewVehicleDataResponse.mVehicleId)
				viewModel.fetchVehicleDetail()
			}

			// This observer is bound to the fragment's view lifecycle; the check below skips the
			// update if the fragment is not added or the activity is finishing.
			viewModel.vehicleDetailLiveData.observe(viewLifecycleOwner) {
				if (isAdded && !requireActivity().isFinishing) {
					formLists.clear()
					formLists.addAll(buildFormLists(it))
					recyclerViewAdapter.notifyDataSetChanged()
				}
			}
			initViews()
		}
	}

	private fun setupActionBar() {
		actionbar_title.text = getString(R.string.rental_screen_tv_add_vehicles)
		bt_back.setOnClickListener {
			activity?.onBackPressed()
		}
	}

	/**
	 * The adapter is created once per fragment instance and reattached to each new RecyclerView,
	 * so a recreated view reuses it with the same formLists.
	 */
	private fun initRecyclerView() {
		formLists.clear()
		formLists.addAll(getFormLists())
		if (!this::recyclerViewAdapter.isInitialized) {
			recyclerViewAdapter = AddVehicleFormListRecyclerViewAdapter(formLists)
		}
		rvVehicleFormListing.layoutManager = LinearLayoutManager(context)
		rvVehicleFormListing.adapter = recyclerViewAdapter
		recyclerViewAdapter.notifyDataSetChanged()
	}

	private fun populateRecyclerView() {
		initRecyclerView()
	}

	override fun onAttach(context: Context) {
		AndroidSupportInjection.inject(this)
		initBaseFragment()
		super.onAttach(context)
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {

		val rootView = inflater.inflate(R.layout.add_vehicle_form_list_fragment, container, false)

		return rootView
	}

	/**
	 * Relies on onViewCreated having set viewModel and on initRecyclerView having created the
	 * adapter, since both are lateinit.
	 */
	override fun onResume() {
		viewModel.fetchVehicleDetail()
		recyclerViewAdapter.notifyDataSetChanged()
		super.onResume()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Scoped to the activity, so UploadDocumentFormListFragment in the same activity shares
		// this listingItemResponse and its LiveData.
		viewModel = activity?.let {
			ViewModelProvider(
					it,
					viewModelFactory
			).get(AddVehiclesFormListSharedViewModel::class.java)
		}!!
		handleIntent(activity?.intent!!)

	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}

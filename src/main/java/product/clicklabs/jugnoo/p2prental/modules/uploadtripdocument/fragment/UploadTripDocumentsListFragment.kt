/*
 * Shows a trip's vehicle document checklist as a list. onAttach injects the dependencies.
 * onViewCreated gets the activity-scoped shared view model and observes its document response.
 * Each onResume runs handleIntent, then loadScreen. loadScreen sets up the toolbar, requests
 * documents for the selected trip's engagement id and binds the adapter. Fetched documents replace
 * the contents of vehicleList, which the adapter reads. Submit and back both just go back.
 */
package product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import kotlinx.android.synthetic.main.add_engaged_vehicle_form_list_fragment.*
import product.clicklabs.jugnoo.p2prental.di.module.transportlayer.InjectTransport
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.addvehicle.adapters.AddVehicleFormListRecyclerViewAdapter
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.request.FetchTripVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.models.response.FetchUploadtripVehicleDocumentResponse
import product.clicklabs.jugnoo.p2prental.modules.uploadtripdocument.viewmodel.UploadTripeVehiclesDocumentsSharedViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.ptpbases.models.request.CarUploadImagesInformationFormListsModel
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class UploadTripDocumentsListFragment : P2PBaseFragment() {

    /**
     * Factory used to get the shared view model in onViewCreated.
     */
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory

    /**
     * Supplies the selected rental history item whose engagement id keys the document request.
     */
    @Inject
    lateinit var mSelectedVehicleListItem: InjectTransport

    /**
     * Scoped to the activity, so fragments in that activity get the same instance and the same
     * response LiveData.
     */
    private lateinit var mViewModel: UploadTripeVehiclesDocumentsSharedViewModel
    /**
     * Created once in setupRecyclerView and kept across resumes.
     */
    private lateinit var mMyAddVehicleRecyclerViewAdapter: AddVehicleFormListRecyclerViewAdapter

    /**
     * The adapter gets this same list instance, so the screen updates by clearing, refilling and
     * notifying it, never by reassigning it.
     */
    private val vehicleList = ArrayList<CarUploadImagesInformationFormListsModel>()

    companion object {
        fun newInstance() = UploadTripDocumentsListFragment()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.e("fetchVehicleDocumentRequest_____", "UploadTripDocumentsListFragment oncreateView savedInstanceState=" + savedInstanceState)
        return inflater.inflate(R.layout.add_engaged_vehicle_form_list_fragment, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needs an attached activity. If activity is null, let yields null and the trailing !!
        // throws.
        activity?.let { safeActivity ->
            mViewModel = ViewModelProvider(safeActivity, mViewModelFactory)[UploadTripeVehiclesDocumentsSharedViewModel::class.java]
            mViewModel.tripVehicleDocumentsResponse.observe(
                safeActivity,
                Observer { response ->
                    onDocumentsFetched(response!!)
                })
        }!!

        btSubmit.setOnClickListener { onSubmitClicked(it) }

    }


    override fun onAttach(context: Context) {
        // Injection runs here so the injected fields are set before onViewCreated and onResume
        // read them.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)
    }

    override fun onResume() {
        // Every resume reloads the screen through handleIntent. That creates the adapter
        // before the notify on the next line runs.
        val intent = activity?.intent!!
        handleIntent(intent)
        mMyAddVehicleRecyclerViewAdapter.notifyDataSetChanged()
        super.onResume()
    }

    /**
     * Sets up the toolbar first, then starts the fetch and binds the list.
     */
    private fun loadScreen() {
        setupToolbar()
        fetchVehicleDocuments()
    }

    private fun fetchVehicleDocuments() {
        // The request needs the trip's engagement id. A null id throws here, before any fetch
        // starts.
        val rentalHistoryItem = mSelectedVehicleListItem.provideRentalHistoryItem()
        val _scheduleId = rentalHistoryItem.engagementId!!
        // The result does not come back from this call. It arrives later through
        // tripVehicleDocumentsResponse, observed in onViewCreated.
        mViewModel.fetchTripVehicleDocuments(
            FetchTripVehicleRequest(
                _scheduleId
            )
        )
        // Binds the list right after the request starts. Until onDocumentsFetched runs, it shows
        // whatever vehicleList already holds, possibly nothing.
        setupRecyclerView()
    }

    private fun onDocumentsFetched(response: FetchUploadtripVehicleDocumentResponse) {

        // A null or empty documentList leaves the rows already shown. Only a non-empty list
        // replaces them.
        response.documentList?.let {
            if (it.isNotEmpty()) {

                vehicleList.clear()
                vehicleList.addAll(response.documentList!!)
                // A response can arrive before setupRecyclerView has made the adapter. The data is
                // still kept in vehicleList and appears once the adapter is created.
                if (::mMyAddVehicleRecyclerViewAdapter.isInitialized) {
                    mMyAddVehicleRecyclerViewAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun onSubmitClicked(view: View) {
        activity?.onBackPressed()
    }


    private fun setupToolbar() {
        actionbar_title.text = getString(R.string.rental_screen_tv_journey_check_list)
        bt_back.setOnClickListener { onBackClicked(it) }
    }

    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun setupRecyclerView() {
        // Creates the adapter only on the first call. Later calls attach a new layout manager and
        // the same adapter.
        if (!::mMyAddVehicleRecyclerViewAdapter.isInitialized) {
            mMyAddVehicleRecyclerViewAdapter = AddVehicleFormListRecyclerViewAdapter(
                vehicleList
            )
        }
        rvVehicleFormListing.layoutManager = LinearLayoutManager(context)
        rvVehicleFormListing.adapter = mMyAddVehicleRecyclerViewAdapter
        mMyAddVehicleRecyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Any intent reloads the whole screen. pResponse itself is not read.
     */
    override fun handleIntent(pResponse: Intent) {
        Log.e("Push ", "Hnd")
        loadScreen()

    }
}

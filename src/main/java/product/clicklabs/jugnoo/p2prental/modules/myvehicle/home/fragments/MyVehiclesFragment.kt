/*
 * Shows the user's vehicle listings in a RecyclerView and lets them add a vehicle or disable a
 * listing. Once the view exists, it takes a view model scoped to the host activity. handleIntent
 * then starts a fetch, sets up the action bar and buttons, and observes the list and enable-change
 * LiveData. Each fetched list refills the shared `listings` collection and switches between the
 * recycler and the empty-state text. A confirmed disable goes through the view model, and its
 * result triggers a reload through onResume, as swipe-to-refresh and every resume do.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.android.support.AndroidSupportInjection
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.android.synthetic.main.my_vehicle_fragment.*
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.activities.AddVehiclesFormListActivity
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.ChangeEnableVehicleRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.response.ChangeEnableVehicleResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.adapters.MyAddVehicleRecyclerViewAdapter
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.request.MyVehicleListRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.FetchMyVehicleListResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.response.ListingItemResponse
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.viewmodels.MyVehiclesViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses.LISTINGSTATUS
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class MyVehiclesFragment : P2PBaseFragment() {
    companion object {
        fun newInstance() = MyVehiclesFragment()
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: MyVehiclesViewModel
    private lateinit var adapter: MyAddVehicleRecyclerViewAdapter
    /**
     * The same list instance goes to the adapter and is always cleared and refilled in place,
     * never reassigned.
     */
    private val listings = ArrayList<ListingItemResponse>()

    override fun onAttach(context: Context) {
        // Injection fills viewModelFactory, which onViewCreated reads when building the view
        // model.
        AndroidSupportInjection.inject(this)
        super.initBaseFragment()

        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.my_vehicle_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity!!.let {
            // Because the provider uses the activity, the same view model instance is shared by
            // anything in that activity asking for this class, and it outlives this fragment's
            // view.
            viewModel = ViewModelProvider(it, viewModelFactory)
                .get(MyVehiclesViewModel::class.java)

            handleIntent(it.intent)
        }
    }



    private fun setupUi() {
        setupActionBar()
        setupListeners()
    }

    private fun refreshAdapter() {
        // The adapter is built once, on the first list result, and reused for later results.
        if (!::adapter.isInitialized) {
            adapter = MyAddVehicleRecyclerViewAdapter(listings, this)
        }
        // The reference check rebinds the layout manager and adapter only when the RecyclerView is
        // not already showing this adapter, such as after the view is recreated while the adapter
        // field remains.
        if (rvVehicleListing.adapter !== adapter) {
            rvVehicleListing.layoutManager =
                LinearLayoutManager(context)
            rvVehicleListing.adapter = adapter
        }
        adapter.notifyDataSetChanged()
    }

    override fun handleIntent(pResponse: Intent) {
        Log.debug("Push ", "Hnd")
        // Reading the lateinit view model throws if it has not been set yet
        if (!(viewModel != null && isAdded && !activity?.isFinishing!!)) return
        // The fetch result is delivered through fetchListLiveData, which is observed below.
        viewModel.fetchVehicleList(MyVehicleListRequest(), true)
        setupUi()
        activity!!.apply {
            // Observers follow the fragment view's lifecycle, not the activity's.
            viewModel.fetchListLiveData.observe(viewLifecycleOwner, { onVehicleListFetched(it) })
            viewModel.enableLiveData.observe(viewLifecycleOwner, { onEnableChanged(it) })
        }

    }

    private fun setupListeners() {
        swipe.setOnRefreshListener { onRefresh() }
        btAddVehicle.setTypeface(Fonts.defaultTypeface(context), Typeface.BOLD)
        btAddVehicle.setOnClickListener { openAddVehicle(it) }
    }

    private fun onRefresh() {
        // Hides the spinner at once and reloads by reusing onResume's fetch.
        swipe.isRefreshing = false
        onResume()
    }

    private fun openAddVehicle(view: View?) {
        val intent = Intent(context, AddVehiclesFormListActivity::class.java)
        // btAddVehicle is the shared element of the scene transition, matched by the transition
        // name taken from the string resource.
        val options: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), btAddVehicle as View, getString(R.string.transition_cancelled_too_many_rides))
        ContextCompat.startActivity(requireContext(), intent, options.toBundle())
    }

    private fun onVehicleListFetched(response: FetchMyVehicleListResponse) {
        listings.clear()
        listings.addAll(response.mFetchMyVehicleListRespnse)
        refreshAdapter()
        // A non-empty list shows the recycler. With zero listings, tv_no_vehicle is shown and the
        // recycler is hidden.
        val isNoData = response.mFetchMyVehicleListRespnse.isNotEmpty()
        if (isNoData){
            tv_no_vehicle.visibility = View.GONE
            rvVehicleListing.visibility = View.VISIBLE
        } else if (!isNoData) {
            tv_no_vehicle.visibility = View.VISIBLE
            rvVehicleListing.visibility = View.GONE
        }

    }

    private fun onEnableChanged(response: ChangeEnableVehicleResponse) {
        // A result that arrives after the fragment is detached, or while its activity is
        // finishing, is ignored. Otherwise the list is fetched again through onResume.
        if (isAdded && !activity?.isFinishing!!)
            onResume()
    }

    private fun setupActionBar() {
        actionbar_title.text = getString(R.string.rental_screen_tv_my_vehicles)
        bt_back.setOnClickListener { onBackClicked(it) }
    }

    private fun onBackClicked(it: View?) {
        activity?.onBackPressed()
    }

    /**
     * Nothing is sent unless the user confirms the dialog.
     */
    fun confirmDisableVehicle(pListingItemResponse: ListingItemResponse) {
        DialogPopup.showConfirmationDialog(requireActivity(), getString(R.string.rental_screen_alert_are_you_sure_disable_vehicle_ride)) {
            disableVehicle(pListingItemResponse)
        }
    }

    private fun disableVehicle(pListingItemResponse: ListingItemResponse) {
        // vehicleId!! throws if the listing has no id. The status sent is LISTING_DISABLED's
        // ordinal, so its position in the enum is the value the request carries.
        val request = ChangeEnableVehicleRequest(
            vehicleId = pListingItemResponse.vehicleId!!,
            currentStatus = LISTINGSTATUS.LISTING_DISABLED.ordinal,
            sessionId = pListingItemResponse.sessionId
        )
        viewModel.changeVehicleEnable(request)
    }

    override fun onResume() {
        // Runs on every resume, including the first one right after handleIntent's fetch, so the
        // list is reloaded after coming back from the add-vehicle screen.
        viewModel.fetchVehicleList(MyVehicleListRequest(), true)
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

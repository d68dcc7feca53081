/*
 * Shows the user's requested carpool rides in a pull-to-refresh list and reacts to the results of
 * accepting or cancelling one. When the activity is created it sets up the view model with a
 * request holding the stored access token, observes three LiveData streams, binds the adapter to
 * requestInfos and wires the listeners, and every resume reloads the list. Loaded rides are
 * flattened into one list of requests, each tagged with its ride's details, and that list replaces
 * requestInfos in place before the adapter is notified. An accept or cancel result triggers a
 * reload with progress shown, followed by a toast or a dialog whose Manage button moves to the
 * ride transactions screen.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.fragment_layout_requested.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.RideTransactionsActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.dialog.CustomDialog
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.adapters.RequestedRecycleViewAdapters
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.request.RequestedRideRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.AcceptRequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.CancelRequestedRideResponse
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.RequestInfo
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.models.response.RequestedRideCore
import product.clicklabs.jugnoo.carpool.poolride.fragments.fragment.requested.viewmodels.RequestedRidesViewModel
import product.customer.alfa.R

class RequestedRides : Fragment() {
    /**
     * Set only in onAttach, and only when the host implements InteractionListener; while it is
     * null the request-a-ride button stays hidden.
     */
    private var listener: InteractionListener? = null
    /**
     * Handed to the adapter in setupRecyclerView; updateRides refills this same instance and then
     * notifies the adapter instead of assigning a new list.
     */
    private var requestInfos = arrayListOf<RequestInfo>()
    private lateinit var adapter: RequestedRecycleViewAdapters
    
    lateinit var viewModel: RequestedRidesViewModel
    
    companion object {
        fun newInstance(): RequestedRides {
            val rides = RequestedRides()
            return rides
        }
    }
    
    /**
     * Stores the request that loadRides later reads back through getRequestedRideRequest, so it
     * must run before any load. The observers use the fragment as lifecycle owner.
     */
    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RequestedRidesViewModel::class.java)
        viewModel.setRequestedRideRequest(createRequest())
        
        viewModel.getRequestedRidesLiveData().observe(this, Observer {
            updateRides(it)
        })
        
        viewModel.getCancelRequestedRideLiveData().observe(this, Observer {
            showCancelledMessage(it)
        })
        
        viewModel.getAcceptRequestedRideLiveData().observe(this, Observer {
            showAcceptedDialog(it)
        })
    }
    
    /**
     * The spinner is stopped whatever arrives. Both an empty ride list and rides that carry no
     * requests show the empty view: for example, two rides with zero requests each flatten to an
     * empty list and fall into the no-item branch.
     */
    private fun updateRides(ridesList: ArrayList<RequestedRideCore>) {
        pullToRefresh.isRefreshing = false
        if (ridesList.isEmpty()) {
            no_item_view.visibility = View.VISIBLE
            tv_heading.visibility = View.GONE
            recycleview_rides.visibility = View.GONE
        } else {
            val flatRequestedRides = flattenRequestInfos(ridesList)
    
            if (flatRequestedRides.isNotEmpty()) {
                // The old contents are replaced rather than appended to, so each reload does not
                // duplicate rows.
                if (requestInfos.isNotEmpty()) {
                    requestInfos.clear()
                }
                requestInfos.addAll(flatRequestedRides)
    
                adapter.notifyDataSetChanged()
    
                tv_heading.visibility = View.VISIBLE
                recycleview_rides.visibility = View.VISIBLE
                no_item_view.visibility = View.GONE
            } else {
                no_item_view.visibility = View.VISIBLE
                tv_heading.visibility = View.GONE
                recycleview_rides.visibility = View.GONE
            }
        }
    }
    
    // Copies each ride's details into its requests and collects all requests into one list
    private fun flattenRequestInfos(pRequestedRideCore: ArrayList<RequestedRideCore>?): ArrayList<RequestInfo> {
        val flatArray = arrayListOf<RequestInfo>()
        // A null or empty input gives a new empty list.
        if (pRequestedRideCore.isNullOrEmpty()) {
            return flatArray
        } else {
            // For rides holding requests A, B and C, D, the result is A, B, C, D in ride order,
            // and each request carries its own ride's details.
            pRequestedRideCore.forEach {
                it.getRequestInfos()?.forEach { requestInfo ->
                    requestInfo.setRideDetails(it.getRideDetails())
                }
                flatArray.addAll(it.getRequestInfos()!!)
            }
        }
        return flatArray
    }
    
    private fun showCancelledMessage(cancelRequestedRideResponse: CancelRequestedRideResponse) {
        // Reloads with progress shown so that the cancelled request leaves the list.
        loadRides(true)
        Toast.makeText(requireContext(), resources.getString(R.string.carpool_screen_alert_passenger_request_cancelled), Toast.LENGTH_LONG).show()
    }
    
    private fun showAcceptedDialog(acceptRequestedRideResponse: AcceptRequestedRideResponse) {
        // Reloads first so that the list shows the accepted request while the dialog is open.
        loadRides(true)
        val message = getString(R.string.carpool_screen_alert_passenger_request_accepted_successfully)
        val positiveBtn = getString(R.string.dialog_ok)
        val negativeBtn = getString(R.string.carpool_screen_tv_manage)
        
        showDialog(message, positiveBtn, negativeBtn)
    }
    
    
    private fun setupListeners() {
        // A pull starts an ordinary reload without the progress indicator.
        pullToRefresh.setOnRefreshListener { refreshRides() }
        
        // The button is shown only when a host listener exists to handle the click.
        if (listener != null) {
            bRequestARide.visibility = View.VISIBLE
            bRequestARide.setOnClickListener {
                onRequestRideClick(it)
            }
        } else {
            bRequestARide.visibility = View.GONE
        }
    }
    
    private fun refreshRides() {
        loadRides()
        pullToRefresh.isRefreshing = false
    }
    
    private fun onRequestRideClick(view: View) {
        listener?.onRequestARideClicked()
    }
    
    /**
     * Turns the spinner on, and updateRides turns it off when the view model posts results.
     * onResume and pull-to-refresh use the default false, while accept and cancel results pass
     * true.
     */
    fun loadRides(pShowProgress: Boolean = false) {
        pullToRefresh.isRefreshing = true
        viewModel.fetchRequestedRides(viewModel.getRequestedRideRequest(), pShowProgress)
    }
    
    fun setupRecyclerView() {
        adapter = RequestedRecycleViewAdapters(requestInfos)
        recycleview_rides.layoutManager = LinearLayoutManager(context)
        recycleview_rides.adapter = adapter
    }
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_layout_requested, container, false)
    }
    
    /**
     * The order matters: the view model and adapter must exist before the listeners can start a
     * load and before an observed result reaches updateRides.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViewModel()
        setupRecyclerView()
        setupListeners()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onResume() {
        super.onResume()
        // Refetches each time the fragment returns to the foreground, so the list reflects changes
        // made on other screens.
        loadRides()
    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            listener = context
        }
    }
    
    /**
     * Only the access token is set here, so locale and show_requested take the defaults of
     * RequestedRideRequest.
     */
    private fun createRequest(): RequestedRideRequest {
        return RequestedRideRequest(
            pAccessToken = Data.userData.accessToken
        )
    }
    
    fun showDialog(pMessage: String, pPositiveText: String, pCancelText: String) {
        // The dialog opens over the application's current activity, which is looked up at call
        // time.
        val activity: Activity = MyApplication.getInstance().getCurrentActivity()
        CustomDialog.show(
            activity,
            pMessage,
            pPositiveText,
            pCancelText,
            false,
            object : CustomDialog.Callback {
                override fun onPositive() {
                }
                
                // Manage opens the ride transactions screen with a slide animation and finishes
                // the host activity, so the user leaves this screen.
                override fun onNegative() {
                    val intent = Intent(requireActivity(), RideTransactionsActivity::class.java)
                    requireActivity().startActivity(intent)
                    requireActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out)
                    requireActivity().finish()
                }
                
            })
    }
    
    
    /**
     * The host activity implements this to handle the request-a-ride button, and onAttach picks it
     * up.
     */
    interface InteractionListener {
        fun onRequestARideClicked()
    }
}

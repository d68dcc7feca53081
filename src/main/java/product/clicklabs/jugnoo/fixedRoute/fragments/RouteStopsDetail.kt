/*
 * Displays a fixed route's stops in a vertical list, built from the arguments written by
 * newInstance: the stop list plus the pickup and drop stop ids, all handed to
 * ImageRouteSatusAdapter. onCreateView inflates the layout, bindViews looks up and styles the
 * views, and populateRouteData then reads the arguments and fills the list, so bindViews must run
 * first. The back and close buttons both report to a host activity implementing
 * RouteStopsInteractionListener, which decides how the fragment is dismissed.
 */
package product.clicklabs.jugnoo.fixedRoute.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.fixedRoute.adapter.ImageRouteSatusAdapter
import product.clicklabs.jugnoo.fixedRoute.model.StopDetails
import product.clicklabs.jugnoo.utils.Fonts
import product.customer.alfa.R

class RouteStopsDetail : Fragment() {

    /**
     * Set in onAttach only when the host activity implements RouteStopsInteractionListener; it
     * stays null otherwise, and button taps then do nothing.
     */
    private var listener: RouteStopsInteractionListener? = null

    private lateinit var rootView: View
    private var destinationSearchBar: RelativeLayout? = null
    private var initialSearchBar: RelativeLayout? = null
    private var destinationSearchText: TextView? = null
    private var dropLocationText: TextView? = null
    private var initialSearchText: TextView? = null
    private var backButton: ImageView? = null
    private var titleText: TextView? = null
    private var dotsLayout: View? = null
    private var stopsLayout: RelativeLayout? = null
    private var pickupLocationText: TextView? = null
    private var dropAddressText: TextView? = null

    private var routeDetailsText: TextView? = null
    private var routeDetailsList: RecyclerView? = null

    private var pickupAddressText: TextView? = null
    private var walkTimeText: TextView? = null
    private var walkTimeDestText: TextView? = null
    private var customerStatusList: RecyclerView? = null
    private var closeButton: Button? = null
    private var stopsAdapter: ImageRouteSatusAdapter? = null
    /**
     * Filled from the arguments in populateRouteData; the stop ids stay 0 when their keys are
     * absent, since Bundle.getInt returns 0 for a missing key.
     */
    private var routeData: ArrayList<StopDetails>? = null
    private var pickUpStopId = 0
    private var dropStopId = 0


    /**
     * Must run before populateRouteData, which dereferences routeDetailsList with !!; each lookup
     * assumes the id exists in fragment_route_stops_detail, otherwise the !! that follows throws a
     * NullPointerException.
     */
    private fun bindViews() {
        destinationSearchBar = rootView.findViewById(R.id.relativeLayoutDestinationSearchBar)
        initialSearchBar = rootView.findViewById(R.id.relativeLayoutInitialSearchBar)
        destinationSearchText = rootView.findViewById(R.id.textViewDestinationSearch)
        destinationSearchText!!.typeface = Fonts.labelFont(context)
        dropLocationText = rootView.findViewById(R.id.textViewDropLocation)
        dropLocationText!!.typeface = Fonts.bodyFont(context)
        initialSearchText = rootView.findViewById(R.id.textViewInitialSearch)
        initialSearchText!!.typeface = Fonts.labelFont(context)
        pickupLocationText = rootView.findViewById(R.id.textViewPickupLocation)
        pickupLocationText!!.typeface = Fonts.bodyFont(context)

        routeDetailsText = rootView.findViewById(R.id.tvRouteDetails)
        routeDetailsText!!.typeface = Fonts.labelFont(context)
        routeDetailsList = rootView.findViewById(R.id.rvRouteDetails)
        // Stops are stacked vertically from top to bottom, since reverseLayout is false.
        routeDetailsList!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        routeDetailsList!!.itemAnimator = DefaultItemAnimator()

        customerStatusList = rootView.findViewById(R.id.rvCustomerMoveStatus)
        // Nested scrolling is off, so this sideways list does not pass scroll gestures to an
        // enclosing scrolling parent.
        customerStatusList!!.isNestedScrollingEnabled = false
        customerStatusList!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pickupAddressText = rootView.findViewById(R.id.tvAddressPickup)
        pickupAddressText!!.typeface = Fonts.bodyFont(context)
        walkTimeText = rootView.findViewById(R.id.tvWalkTime)
        walkTimeText!!.typeface = Fonts.bodyFont(context)
        walkTimeDestText = rootView.findViewById(R.id.tvWalkTimeDest)
        walkTimeDestText!!.typeface = Fonts.bodyFont(context)
        dropAddressText=rootView.findViewById(R.id.tvAddressDrop)
        dropAddressText!!.typeface = Fonts.bodyFont(context)


        titleText = rootView.findViewById(R.id.textViewTitle)
        titleText!!.setTypeface(Fonts.titleFont(context), Typeface.BOLD)
        backButton = rootView.findViewById(R.id.imageViewBack)
        dotsLayout = rootView.findViewById(R.id.layoutDots2)
        stopsLayout = rootView.findViewById(R.id.rlStops)

        closeButton = rootView.findViewById(R.id.btCloseRouteStopsDetail)

        // The stops container is forced visible and the route details heading hidden, whatever the
        // layout's own defaults are.
        stopsLayout!!.visibility = View.VISIBLE
        routeDetailsText!!.visibility = View.GONE

        backButton!!.setOnClickListener { onBackClicked() }
        closeButton!!.setOnClickListener { onCloseClicked() }

    }

    /**
     * Back and close lead to the same outcome, the host's onClose.
     */
    private fun onBackClicked() {
        listener?.onClose()
    }

    private fun onCloseClicked() {
        listener?.onClose()
    }

    /**
     * Reads the three arguments using the keys written by newInstance; without arguments nothing
     * is shown. On a freshly inflated view the RecyclerView has no adapter, so a new
     * ImageRouteSatusAdapter is created; if one is already attached, the existing stopsAdapter is
     * updated in place instead. Any exception from building or updating the adapter is printed and
     * leaves the list as it was.
     */
    private fun populateRouteData() {
        arguments?.let {
            // The cast yields null when the key is missing, and the let below then skips filling
            // the list.
            routeData = requireArguments().getSerializable("routeData") as ArrayList<StopDetails>?
            pickUpStopId = requireArguments().getInt("pickUpStopId")
            dropStopId = requireArguments().getInt("dropStopId")

            routeData?.let { stops ->
                try {
                    if (routeDetailsList!!.adapter == null) {
                        stopsAdapter = ImageRouteSatusAdapter(context, stops, pickUpStopId, dropStopId)
                        routeDetailsList!!.adapter = stopsAdapter
                    } else {
                        stopsAdapter!!.updateData(stops, pickUpStopId, dropStopId)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RouteStopsInteractionListener) {
            listener = context
        }
    }

    /**
     * Order matters: the layout must be inflated into rootView before bindViews reads it, and
     * bindViews must finish before populateRouteData uses routeDetailsList.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_route_stops_detail, container, false)
        bindViews()
        populateRouteData()
        return rootView
    }


    companion object {
        /**
         * The keys written here must match those read in populateRouteData; for example
         * newInstance(stops, 3, 7) makes the adapter receive pickup id 3 and drop id 7.
         */
        fun newInstance(routeData: ArrayList<StopDetails>, pickupStopId: Int, dropStopId: Int): RouteStopsDetail {
            val fragment = RouteStopsDetail()
            val args = Bundle()
            args.putSerializable("routeData", routeData)
            args.putInt("pickUpStopId", pickupStopId)
            args.putInt("dropStopId", dropStopId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Implemented by the hosting activity to receive close requests from both buttons.
     */
    interface RouteStopsInteractionListener {
        fun onClose()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

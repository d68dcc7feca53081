/*
 * Shows the host activity's pending split-fare requests in a list and closes the activity once
 * there are none. In onViewCreated it gets the view model scoped to the activity and starts
 * observing its requests LiveData with the activity as lifecycle owner. Each emission either
 * finishes the activity, when the list is null or empty, or binds the list to the recycler view.
 * The close button also finishes the activity.
 */
package product.clicklabs.jugnoo.splitfare.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.split_fare_request_list_fragment.*
import product.clicklabs.jugnoo.splitfare.adapters.SplitFareRequestAdapter
import product.clicklabs.jugnoo.splitfare.dao.pushes.SplitFarePushRequest
import product.clicklabs.jugnoo.splitfare.fragments.viewmodels.SplitFareRequestListViewModel
import product.customer.alfa.R

class SplitFareRequestListFragment : Fragment() {

    /**
     * Scoped to the host activity, so this fragment shares one instance with anything else that
     * asks the activity's provider for this view model class; it is assigned only when activity is
     * non-null.
     */
    lateinit var viewModel: SplitFareRequestListViewModel
    private var splitFareRequestAdapter: SplitFareRequestAdapter? = null

    companion object {
        fun newInstance() = SplitFareRequestListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.split_fare_request_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(activity != null) {
            // Using the activity rather than the fragment as scope keeps the view model and its
            // requests alive across this fragment's view being recreated.
            viewModel = ViewModelProviders.of(
                    activity!!
                ).get(SplitFareRequestListViewModel::class.java)
            observeRequests()
        }

        ivClose.setOnClickListener {
            onCloseClicked(it)
        }
    }

    private fun onCloseClicked(it: View?) {
        activity?.finish()
    }



    private fun observeRequests() {
        activity?.let { activityObj ->
            viewModel.requests.observe(activityObj, Observer {
                // A null emission is treated as an empty list, so it also finishes the activity.
                updateRequestList(it ?: ArrayList())
            })
        }
    }

    private fun updateRequestList(list: ArrayList<SplitFarePushRequest>) {

        // With no requests left to show, the whole screen closes rather than displaying an empty
        // list.
        if (list.isEmpty()) {
            activity?.finish()

        } else {
            // A new adapter is built unless the activity is alive and one already exists
            val canUpdate = activity?.isFinishing!!.not()
                .and(splitFareRequestAdapter != null)

            // On the first non-empty emission the adapter is null, so the list, adapter and layout
            // manager are set up here; later emissions take the else branch and only ask the
            // existing adapter to redraw.
            if (canUpdate == false) {
                splitFareRequestAdapter = SplitFareRequestAdapter(list, this)
                rvSplitFareRecycleview.layoutManager = LinearLayoutManager(requireContext())
                rvSplitFareRecycleview.adapter = splitFareRequestAdapter
                splitFareRequestAdapter?.notifyDataSetChanged()

            } else {
                splitFareRequestAdapter?.notifyDataSetChanged()
            }

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}

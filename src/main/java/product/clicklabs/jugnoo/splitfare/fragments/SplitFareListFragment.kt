/*
 * Shows the invited numbers from the activity's shared SplitFareListViewModel, rebuilding the
 * list's adapter each time that view model publishes a response. Adding another number hands
 * control to the activity's showFareFragment; closing finishes the activity.
 */
package product.clicklabs.jugnoo.splitfare.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.splitfare.activity.SplitFareListActivity
import product.clicklabs.jugnoo.splitfare.adapters.SplitFareRequestedListAdapter
import product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedResponse
import product.clicklabs.jugnoo.splitfare.fragments.viewmodels.SplitFareListViewModel
import product.customer.alfa.R

/**
 * The numbers this rider invited to share the ride's fare, with their answers; a pending one can
 * be taken back, and more can be invited.
 */
class SplitFareListFragment : Fragment() {

    lateinit var viewModel: SplitFareListViewModel

    companion object {
        fun newInstance() = SplitFareListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.split_fare_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity scope makes this the view model SplitFareFragment submits through, so its
        // refreshed response lands here.
        viewModel = ViewModelProviders.of(requireActivity())[SplitFareListViewModel::class.java]
        view.findViewById<RecyclerView>(R.id.rvSplitFareRequested).layoutManager = LinearLayoutManager(requireContext())
        // Observing with the view's lifecycle drops the observer when the view is destroyed, and
        // LiveData hands a new observer its latest value, if any, so a recreated view shows the
        // last list at once.
        viewModel.getRequestedLiveData().observe(viewLifecycleOwner) { showRequests(it) }
        // The cast needs the host to be SplitFareListActivity; any other activity throws
        // ClassCastException here.
        view.findViewById<Button>(R.id.btAddMore).setOnClickListener { (requireActivity() as SplitFareListActivity).showFareFragment() }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { requireActivity().finish() }
    }

    private fun showRequests(response: SplitFareRequestedResponse?) {
        // A null response, or one without data, leaves the current adapter and so the shown list
        // unchanged.
        val items = response?.data ?: return
        requireView().findViewById<RecyclerView>(R.id.rvSplitFareRequested).adapter = SplitFareRequestedListAdapter(items, this)
    }
}

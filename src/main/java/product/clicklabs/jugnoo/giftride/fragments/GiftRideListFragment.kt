/*
 * Shows a vertical list of gift-ride contacts through GiftRideContactListAdapter, with a
 * send-request button. When the view is created, it attaches the button handler and then builds an
 * adapter over a new empty list. It shares the activity-scoped GiftRideListViewModel with the
 * other gift-ride fragments of the same activity.
 */
package product.clicklabs.jugnoo.giftride.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.giftride.adapters.GiftRideContactListAdapter
import product.clicklabs.jugnoo.giftride.fragments.viewmodels.GiftRideListViewModel
import product.customer.alfa.R

class GiftRideListFragment : Fragment() {

    private var listViewModel: GiftRideListViewModel? = null
    /**
     * lateinit: set only in setContactList, so reading it before onViewCreated has run throws.
     */
    private lateinit var mGiftRideContactListAdapter: GiftRideContactListAdapter

    /**
     * Each call replaces the adapter and layout manager with new ones over the given list. It uses
     * requireView(), so it must run only after onCreateView has returned a view, as it does from
     * onViewCreated.
     */
    private fun setContactList(pAdditionalFields: ArrayList<Any>) {
        mGiftRideContactListAdapter = GiftRideContactListAdapter(pAdditionalFields)
        requireView()
            .findViewById<RecyclerView>(R.id.rvGiftRidePersonsViewsList)
            .layoutManager = LinearLayoutManager(requireContext())
        requireView()
            .findViewById<RecyclerView>(R.id.rvGiftRidePersonsViewsList)
            .adapter = mGiftRideContactListAdapter
        // Asks the newly attached adapter to redraw all rows from the list it now holds.
        mGiftRideContactListAdapter.notifyDataSetChanged()
    }


    /**
     * Set only when the fragment is attached to an activity, and scoped to that activity rather
     * than to this fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            listViewModel = ViewModelProviders.of(it).get(GiftRideListViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gift_ride_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView()
            .findViewById<Button>(R.id.btSendRequest).setOnClickListener(this::onSendRequestClicked)
        setContactList(ArrayList())
    }

    private fun onSendRequestClicked(view: View) {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        fun newInstance() = GiftRideListFragment()
    }
}

/*
 * Shows a list of referral transactions for one state value in a RecyclerView, with a "no data"
 * group shown when the list is empty. newInstance stores the state in the fragment arguments.
 * onAttach keeps the host as Callback when it implements that interface. onViewCreated reads the
 * state, builds the adapter, pulls the transactions from the host and hands them to showResult,
 * which fills the adapter and sets the empty-state visibility.
 */
package product.clicklabs.jugnoo.promotion.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.promotion.adapters.ReferralTxnAdapter
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class ReferralTxnFragment : Fragment() {

    /**
     * Reset to 0 in onViewCreated and passed unchanged to the adapter on each setList call.
     */
    private var pageIndex = 0
    private var state = 0
    private var pageSize = 0
    private var transactions = mutableListOf<Any>()
    private var callback: Callback? = null

    private val TAG = ReferralTxnFragment::class.java.simpleName

    private var adapter: ReferralTxnAdapter? = null

    /**
     * Needs the adapter from onViewCreated, so it must not run before the view exists or when
     * Data.autoData was null there. On error the list is cleared and the no-data group is hidden,
     * so only the alert shows; dismissing the alert runs a back press. On success the group shows
     * only for an empty list: 0 items gives VISIBLE, 3 items gives GONE.
     */
    fun showResult(message: String, errorOccurred: Boolean) {
        Log.d("errorOccurred", "errorOccurred = $errorOccurred")
        if (errorOccurred) {
            DialogPopup.showAlertWithListener(
                requireActivity(),
                "",
                message,
            ) { onBackClicked() }
            this.transactions.clear()
            this.adapter!!.setList(this.transactions, this.pageIndex)
            requireView().findViewById<Group>(R.id.groupNoData).visibility = View.GONE
        } else {
            if (this.transactions.size == 0) {
                requireView().findViewById<Group>(R.id.groupNoData).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Group>(R.id.groupNoData).visibility = View.GONE
            }
            this.adapter!!.setList(this.transactions, this.pageIndex)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is set only if the host implements Callback; otherwise getTransactions is
        // never called and the screen shows the empty state.
        if (context is Callback) {
            this.callback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_referral_txn, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Falls back to 0 when no arguments were set, so the fragment still works without
        // newInstance.
        this.state = arguments?.getInt("state", 0) ?: 0
        val rvTransactions = requireView().findViewById<RecyclerView>(R.id.rvTransactions)
        rvTransactions.layoutManager = LinearLayoutManager(requireActivity())

        requireView().findViewById<Group>(R.id.groupNoData).visibility = View.GONE

        // Without Data.autoData no adapter is created and showResult is not called, so the list
        // stays unbound and the no-data group stays hidden.
        if (Data.autoData != null) {
            this.adapter = ReferralTxnAdapter(requireActivity(), Data.autoData.currency, object : ReferralTxnAdapter.Callback {})
            rvTransactions.setAdapter(this.adapter)
            this.pageIndex = 0
            this.pageSize = 0
            this.transactions.clear()
            // The host's list is copied into this fragment's own list, so showResult and later
            // clears only ever touch the local copy.
            val transactions: List<Any>? = callback?.getTransactions(state)
            if (transactions != null) {
                this.transactions.addAll(transactions)
            }
            showResult("", false)
        }
    }

    private fun onBackClicked() {
        requireActivity().onBackPressed()
    }

    /**
     * Host contract that supplies the transactions for a given state; it is called once per view
     * creation.
     */
    interface Callback {
        fun getTransactions(state: Int): List<Any>
    }

    /**
     * Puts the state under the same "state" key that onViewCreated reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(state: Int): ReferralTxnFragment {
            val fragment = ReferralTxnFragment()
            val args = Bundle()
            args.putInt("state", state)
            fragment.arguments = args
            return fragment
        }
    }
}

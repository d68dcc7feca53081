/*
 * Shows a dialog that lists the status of split-fare requests for the current engagement. onCreate
 * applies a no-title style. onViewCreated makes the dialog non-cancelable and subscribes to the
 * responses of the activity-scoped view model. Each onResume asks that view model to load status
 * for the engagement id held in Data.autoData, and the result comes back through the responses
 * observer, which rebuilds the list. Only the dismiss button closes the dialog.
 */
package product.clicklabs.jugnoo.splitfare.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.split_fare__view_status_list_fragment.*
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.splitfare.adapters.SplitFareStatusRequestedListAdapter
import product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedResponse
import product.clicklabs.jugnoo.splitfare.fragments.viewmodels.SplitFareViewStatusListViewModel
import product.customer.alfa.R

class SplitFareStatusListFragment : DialogFragment() {

    lateinit var viewModel: SplitFareViewStatusListViewModel

    private var statusAdapter: SplitFareStatusRequestedListAdapter? = null

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentStyle)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.split_fare__view_status_list_fragment, container, false)
    }

    /**
     * onViewCreated runs earlier in the fragment lifecycle than onResume, so viewModel has already
     * been assigned here whenever activity was non-null there; reloading on every resume refreshes
     * the statuses each time the dialog comes back to the foreground.
     */
    override fun onResume() {

        if (activity != null) {
            viewModel.loadStatus(Data.autoData.getcEngagementId())
        }

        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back presses and taps outside do not close the dialog, so tvDismiss is the only way out.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        if(activity != null) {
            viewModel = ViewModelProviders.of(activity!!).get(SplitFareViewStatusListViewModel::class.java)
            // Observed with the activity as owner, so responses keep arriving while the activity
            // lives, even after this dialog's view is gone; null values are skipped.
            viewModel.responses.observe(activity!!, Observer {
                it?.let { updateStatusList(it) }
            })
        }

        tvDismiss.setOnClickListener {
            onDismissClicked(it)
        }
    }

    private fun onDismissClicked(it: View?) {
        // Allowing state loss lets the dismiss go through even if the host activity has already
        // saved its instance state.
        dismissAllowingStateLoss()
    }


    private fun updateStatusList(response: SplitFareRequestedResponse) {
        // Responses that arrive while the dialog is being removed or is hidden, that carry no
        // data, or that arrive when the activity is gone or finishing are ignored, so no views are
        // touched.
        if (!isRemoving && isVisible && !response.getData().isNullOrEmpty() && activity != null && !activity!!.isFinishing) {
            // A new adapter is built for every accepted response instead of updating the previous
            // one.
            statusAdapter = SplitFareStatusRequestedListAdapter(response.getData(), this)
            rvSplitPersonsViews.layoutManager = LinearLayoutManager(requireContext())
            rvSplitPersonsViews.adapter = statusAdapter
            statusAdapter?.notifyDataSetChanged()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}

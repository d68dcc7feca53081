/*
 * Reads a phone number, checks it, and hands it with the current ride's engagement id to the view
 * model the activity owns; the fragment itself keeps no state between clicks. The close button
 * finishes the whole activity rather than leaving just this screen.
 */
package product.clicklabs.jugnoo.splitfare.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.splitfare.fragments.viewmodels.SplitFareListViewModel
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * Asks for the number of a rider to share the ride's fare with. The invitation goes through the
 * activity's SplitFareListViewModel, whose refreshed list then takes the screen back to the list.
 */
class SplitFareFragment : Fragment() {

    private lateinit var viewModel: SplitFareListViewModel

    companion object {
        fun newInstance() = SplitFareFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.split_fare_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, not the fragment, so this is the same instance
        // SplitFareListFragment observes; a submit here updates the list that screen shows.
        viewModel = ViewModelProviders.of(requireActivity())[SplitFareListViewModel::class.java]
        view.findViewById<TextView>(R.id.tvCountryCode).text = Utils.getDefaultCountryCode(requireContext())
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { requireActivity().finish() }
        view.findViewById<Button>(R.id.btSendRequest).setOnClickListener { sendRequest(view) }
    }

    private fun sendRequest(view: View) {
        // Trimmed before validation, so spaces around the digits neither fail the check nor reach
        // the server.
        val phone = view.findViewById<EditText>(R.id.etPhone).text.toString().trim()
        if (!Utils.isValidPhoneNumber(phone)) {
            Utils.showToast(requireContext(), getString(R.string.referrals_screen_alert_please_enter_valid_phone))
            return
        }
        Utils.hideSoftKeyboard(requireActivity())
        // The sent number is the dial code shown on screen joined directly to the typed digits,
        // with no space or separator.
        viewModel.submitWithPhone(Data.autoData.getcEngagementId(), view.findViewById<TextView>(R.id.tvCountryCode).text.toString() + phone)
    }
}

/*
 * Inflates layout_booking_confirmed_detail and, once the view exists, gets a
 * FindACarBookingDetailViewModel from an injected factory. The observeData, handleIntent and
 * onDestroyView hooks add no behaviour of their own.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.fragments.bookingdetail.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject
import product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels.FindACarBookingDetailViewModel
import product.clicklabs.jugnoo.p2prental.ptpbases.basefragment.P2PBaseFragment
import product.customer.alfa.R

class YourBookingFragment : P2PBaseFragment() {
    /**
     * Filled by AndroidSupportInjection.inject in onAttach, which runs before onViewCreated reads
     * it.
     */
    @Inject
    lateinit var mViewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: FindACarBookingDetailViewModel

    companion object {

    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, following the usual order for Dagger fragment
        // injection.
        AndroidSupportInjection.inject(this)
        initBaseFragment()
        super.onAttach(context)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_booking_confirmed_detail, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model survives configuration changes but is not
        // shared with the activity or sibling fragments.
        viewModel = ViewModelProvider(
            this, mViewModelFactory
        )[FindACarBookingDetailViewModel::class.java]
        observeData()
    }

    private fun observeData() {
    }

    override fun handleIntent(pResponse: Intent) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

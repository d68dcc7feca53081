package product.clicklabs.jugnoo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import product.customer.alfa.R

/**
 * The list of the user's rides. Its rows (the ride history, issue 6's RideTransactionsAdapter)
 * are not built yet; until then it shows that there are no rides to list.
 */
class RideTransactionsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_ride_transactions, container, false)
}

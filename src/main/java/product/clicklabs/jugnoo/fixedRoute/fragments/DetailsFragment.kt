/*
 * An empty fragment whose view teardown only defers to the base Fragment.
 */
package product.clicklabs.jugnoo.fixedRoute.fragments

import androidx.fragment.app.Fragment

class DetailsFragment: Fragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

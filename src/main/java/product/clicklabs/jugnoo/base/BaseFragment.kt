/*
 * Gives subclasses a permission helper built on first use and a location fetcher built on first
 * read. Permission results go to the helper, and the fetcher's updates stop when the fragment is
 * destroyed.
 */
package product.clicklabs.jugnoo.base

import androidx.fragment.app.Fragment
import product.clicklabs.jugnoo.LocationFetcher
import product.clicklabs.jugnoo.permission.PermissionCommon

/**
 * Base of the app's fragments: runtime permissions through PermissionCommon, and a
 * LocationFetcher that stops with the fragment.
 */
open class BaseFragment : Fragment() {

    val permissionCommon: PermissionCommon by lazy { PermissionCommon(this) }

    private var fetcher: LocationFetcher? = null

    /**
     * requireContext makes the first read valid only while attached. Later reads return the same
     * fetcher.
     */
    val locationFetcher: LocationFetcher
        get() = fetcher ?: LocationFetcher(requireContext()).also { fetcher = it }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionCommon.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        // Only a fetcher that was actually created is stopped.
        fetcher?.stopLocationUpdates()
        super.onDestroy()
    }
}

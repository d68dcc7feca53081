/*
 * Both hooks are empty. initBaseFragment is final, so subclasses can't add work to it, while
 * handleIntent is open and does nothing unless it is overridden.
 */
package product.clicklabs.jugnoo.p2prental.ptpbases.basefragment

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Base of the rental screens' fragments. Each fragment injects itself in onAttach, then calls
 * initBaseFragment; handleIntent is where a fragment (re)loads its screen from the host's intent.
 */
abstract class P2PBaseFragment : Fragment() {

    /** Called right after injection, before the fragment attaches. */
    fun initBaseFragment() {
    }

    open fun handleIntent(pResponse: Intent) {
    }
}

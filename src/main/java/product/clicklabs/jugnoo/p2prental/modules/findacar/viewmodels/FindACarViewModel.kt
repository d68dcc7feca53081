/*
 * Holds an injected Retrofit and implements BaseMVP with an onSuccess that ignores every response
 * and a showError that defers to the interface default.
 */
package product.clicklabs.jugnoo.p2prental.modules.findacar.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import javax.inject.Inject
import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP
import retrofit2.Retrofit

class FindACarViewModel @Inject constructor(application: Application) : AndroidViewModel(application), BaseMVP {

    @Inject
    lateinit var mRetrofit: Retrofit

    override fun showError(message: String, code: Int) {
        super.showError(message, code)
    }

    override fun onSuccess(pResponse: Any) {

    }
}

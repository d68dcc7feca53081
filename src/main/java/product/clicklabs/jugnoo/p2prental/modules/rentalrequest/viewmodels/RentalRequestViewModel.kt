/*
 * Android view model obtained through injection, holding an injected Retrofit instance and
 * implementing BaseMVP with a success callback whose body does nothing.
 */
package product.clicklabs.jugnoo.p2prental.modules.rentalrequest.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import javax.inject.Inject

import product.clicklabs.jugnoo.p2prental.ptpbases.basepresenter.BaseMVP

import retrofit2.Retrofit

class RentalRequestViewModel @Inject constructor(application: Application) :
    AndroidViewModel(application), BaseMVP {
    @Inject
    lateinit var retrofit: Retrofit

    override fun onSuccess(pResponse: Any) {

    }

}

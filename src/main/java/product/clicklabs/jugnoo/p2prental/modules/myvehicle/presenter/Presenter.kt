/*
 * Contract for the vehicle module's network operations. Each method starts one request from a
 * typed request object plus a flag for showing progress, and returns nothing. Results therefore
 * come back through a callback, and the ViewModel in this document receives them through
 * onSuccess.
 */
package product.clicklabs.jugnoo.p2prental.modules.myvehicle.presenter

import java.io.File

import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.AdditionalFieldRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchCityRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleDocumentsRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.FetchVehicleMakeModelDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.addvehicle.models.request.InsertVehicleInformationRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.enablevehicle.models.request.FetchVehicleDetailRequest
import product.clicklabs.jugnoo.p2prental.modules.myvehicle.home.models.request.MyVehicleListRequest

interface Presenter {

    fun fetchCity(pFetchCityRequest: FetchCityRequest, pShowProgress: Boolean)
    /**
     * This is the one method that takes a File, an image passed alongside the vehicle details.
     */
    fun insertVehicleInformation(
        pInsertVehicleInformationRequest: InsertVehicleInformationRequest,
        fileImage: File,
        pShowProgress: Boolean
    )

    /**
     * Unlike the others, this request is typed Any, so any object compiles here; the ViewModel
     * passes a ChangeEnableVehicleRequest.
     */
    fun changeVehicleEnable(pChangeEnableVehicleRequest: Any, pShowProgress: Boolean)
    fun fetchVehicleDetail(pFetchVehicleDetailRequest: FetchVehicleDetailRequest, pShowProgress: Boolean)
    fun fetchAdditionalFields(pAdditionalFieldRequest: AdditionalFieldRequest, pShowProgress: Boolean)
    fun fetchVehicleList(pFetchVehicleDocumentsListRequest: MyVehicleListRequest, pShowProgress: Boolean)
    fun fetchVehicleMakeModelDetail(
        pFetchVehicleMakeModelDetailRequest: FetchVehicleMakeModelDetailRequest,
        pShowProgress: Boolean
    )

    fun fetchVehicleDocuments(pFetchVehicleDocumentsRequest: FetchVehicleDocumentsRequest, pShowProgress: Boolean)

}

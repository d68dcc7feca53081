/*
 * Fetches the status of a ride's split-fare requests and publishes the parsed server reply.
 * loadStatus checks the engagement id, builds token and id parameters, and passes them to
 * fetchStatus. fetchStatus remembers those parameters, shows a loading dialog and posts the
 * converted response into responses for observers. When the device is offline or the call fails,
 * nothing is posted and the dialog is simply dismissed.
 */
package product.clicklabs.jugnoo.splitfare.fragments.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

class SplitFareViewStatusListViewModel : ViewModel() {

    val responses = MutableLiveData<SplitFareRequestedResponse?>()
    /**
     * Set on every fetchStatus call; reading it before the first fetch throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parameters: HashMap<String, String>

    private fun fetchStatus(params: HashMap<String, String>) {
        parameters = params
        if (MyApplication.getInstance().isOnline()) {
            HomeUtil().putDefaultParams(params)
            DialogPopup.showLoadingDialog(MyApplication.getInstance().currentActivity, MyApplication.getInstance().currentActivity.resources.getString(R.string.progress_wheel_loading))
            RestClient.getApiService().getSplitFareRequestStatus(params, object : Callback<SplitFareRequestedResponse> {
                override fun success(jsonObject: SplitFareRequestedResponse?, response: Response) {
                    DialogPopup.dismissLoadingDialog()
                    val resp = String((response.body as TypedByteArray).bytes)
                    try {
                        // postValue may be called from any thread; a null converted body is posted
                        // as null, which observers must handle.
                        responses.postValue(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun failure(error: RetrofitError) {
                    DialogPopup.dismissLoadingDialog()
                }
            })
        }
    }

    /**
     * An empty engagement id is ignored, so no request or loading dialog appears.
     */
    fun loadStatus(pEngagementId: String) {
        if (pEngagementId.isNotEmpty()) {
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["engagement_id"] = pEngagementId
            HomeUtil().putDefaultParams(params)
            fetchStatus(params)
        }
    }
}

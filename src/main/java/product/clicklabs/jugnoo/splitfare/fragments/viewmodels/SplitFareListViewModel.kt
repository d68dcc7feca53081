/*
 * Sends split-fare network calls and publishes the fetched list of requested split fares. Three
 * public entry points build a parameter map from the user's access token and engagement ids, add
 * default params, and pass it to a private poster. Each poster stores the map in params, does
 * nothing when offline, shows a loading dialog on the current activity, and calls the REST
 * service. A successful add, or any parseable status-update reply, leads into fetchRequestedFares
 * with the same map, and that call posts its result to requestedLiveData, which callers read
 * through getRequestedLiveData.
 */
package product.clicklabs.jugnoo.splitfare.fragments.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.json.JSONObject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.splitfare.common.SplitFareCommons
import product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.customer.alfa.R
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

class SplitFareListViewModel : ViewModel() {


    /**
     * Holds the last map handed to any poster; because it is lateinit, reading it before the first
     * call throws UninitializedPropertyAccessException.
     */
    lateinit var params: HashMap<String, String>
    private val requestedLiveData = MutableLiveData<SplitFareRequestedResponse>()

    fun submitWithPhone(pEngagementId: String, pPhoneNumber: String) {
        // If either argument is empty, nothing is sent and the caller gets no feedback.
        if (pEngagementId.isNotEmpty() && pPhoneNumber.isNotEmpty()) {
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["engagement_id"] = pEngagementId
            params["phone_no"] = pPhoneNumber
            // postSplitFareJson calls putDefaultParams again on this same map.
            HomeUtil().putDefaultParams(params)
            this.postSplitFareJson(params)
        }
    }

    fun loadRequestedFares(pEngagementId: String){
        if (pEngagementId.isNotEmpty() && pEngagementId.isNotEmpty()) {
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["engagement_id"] = pEngagementId
            HomeUtil().putDefaultParams(params)
            this.fetchRequestedFares(params)
        }
    }

    private fun postSplitFareJson(params: HashMap<String, String>) {
        this.params = params

        // When offline, no request is sent and no loading dialog is shown.
        if (MyApplication.getInstance().isOnline()) {
            HomeUtil().putDefaultParams(params)
            DialogPopup.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getResources().getString(R.string.progress_wheel_loading))
            RestClient.getApiService().addSplitFareUser(params, object : Callback<JSONObject> {
                override fun success(pJSONObject: JSONObject?, response: Response) {

                    run {
                        DialogPopup.dismissLoadingDialog()
                        // The reply is read from the raw body bytes, decoded as UTF-8 by Kotlin's
                        // String constructor, instead of from the pJSONObject argument.
                        val resp = String((response.getBody() as TypedByteArray).getBytes())
                        try {
                            val userData = JSONObject(resp)
                            // Only a flag equal to ACTION_COMPLETE's ordinal counts as success.
                            // Otherwise the error text is shown, and a missing error key throws a
                            // JSONException that the catch below prints.
                            if (userData.has("flag") && userData.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                                // The map still holds phone_no, so the follow-up fetch sends it as
                                // well.
                                fetchRequestedFares(params)
                            } else {
                                DialogPopup.alertPopup(MyApplication.getInstance().getCurrentActivity(), "", userData.getString("error")!!)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // On failure only the loading dialog is dismissed, and no message reaches the
                // user.
                override fun failure(error: RetrofitError) {
                    DialogPopup.dismissLoadingDialog()

                }
            })
        }
    }


    /**
     * Also serves as the refresh step that the add and update replies chain into.
     */
    private fun fetchRequestedFares(pParameters: HashMap<String, String>){
        this.params = pParameters

        if (MyApplication.getInstance().isOnline()) {
            HomeUtil().putDefaultParams(pParameters)
            DialogPopup.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getResources().getString(R.string.progress_wheel_loading))
            RestClient.getApiService().fetchSplitFareRequests(pParameters, object : Callback<SplitFareRequestedResponse> {
                override fun success(pJSONObject : SplitFareRequestedResponse?, response: Response) {

                    run {
                        DialogPopup.dismissLoadingDialog()
                        val resp = String((response.getBody() as TypedByteArray).getBytes())
                        try {
                            // postValue hands the value to the main thread, so it is safe from the
                            // callback's thread; a null body posts null to observers.
                            requestedLiveData.postValue(pJSONObject)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                override fun failure(error: RetrofitError) {
                    DialogPopup.dismissLoadingDialog()

                }
            })
        }
    }




    /**
     * Returns the mutable instance itself, so callers can post to it as well as observe it.
     */
    fun getRequestedLiveData(): MutableLiveData<SplitFareRequestedResponse> {
        return requestedLiveData
    }

    fun shareSplitFare(   pEngagementId: String,   pSharedEngagementId: String,  pSharedRideType: SplitFareCommons.spitFareUserType,   pStatus: SplitFareCommons.splitFareSharedStatus,  pPosition: Int){
        // Both engagement ids must be non-empty; each enum is sent as the toString of its getter's
        // value.
        if (pEngagementId.isNotEmpty() && pSharedEngagementId.isNotEmpty()) {
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["engagement_id"] = pEngagementId
            params["shared_engagement_id"] = pSharedEngagementId
            params["share_ride_user_type"] = pSharedRideType.getPUserType().toString()
            params["status"] = pStatus.getPSplitFareSharedStatus().toString()
            HomeUtil().putDefaultParams(params)
            this.postSplitFareUpdate(params)
        }
    }

    private fun postSplitFareUpdate(params: HashMap<String, String>) {
        this.params = params

        if (MyApplication.getInstance().isOnline()) {
            HomeUtil().putDefaultParams(params)
            DialogPopup.showLoadingDialog(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getResources().getString(R.string.progress_wheel_loading))
            RestClient.getApiService().updateSplitFareStatus(params, object : Callback<JSONObject> {
                override fun success(pJSONObject: JSONObject?, response: Response) {

                    run {
                        DialogPopup.dismissLoadingDialog()
                        val resp = String((response.getBody() as TypedByteArray).getBytes())
                        try {
                            // The reply's flag is not checked. Parsing only matters because a body
                            // that is not valid JSON throws here, and then the refresh below is
                            // skipped.
                            val userData = JSONObject(resp)

                            fetchRequestedFares(params)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun failure(error: RetrofitError) {
                    DialogPopup.dismissLoadingDialog()

                }
            })
        }
    }

}

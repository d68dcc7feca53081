/*
 * Keeps the list of incoming split-fare requests as LiveData and sends the user's answer to each
 * one to the server. submitSharedRide builds the parameters and calls sendSplitFareRequest. Its
 * callback either removes the answered entry through updateRequests, or, on a debt flag, shows a
 * debt dialog whose confirmation clears the stored debt and sends the same parameters again. The
 * debt value and the access token live in shared Data.userData, and every dialog attaches to
 * whichever activity MyApplication reports as current.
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
import product.clicklabs.jugnoo.splitfare.common.SplitFareCommons.spitFareUserType
import product.clicklabs.jugnoo.splitfare.common.SplitFareCommons.splitFareSharedStatus
import product.clicklabs.jugnoo.splitfare.dao.pushes.SplitFarePushRequest
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.wallet.UserDebtDialog
import product.customer.alfa.R

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray

class SplitFareRequestListViewModel : ViewModel() {

    /**
     * Updates go out through postValue, so changes made in network callbacks reach observers on
     * the main thread; null means no list has been built yet.
     */
    val requests = MutableLiveData<ArrayList<SplitFarePushRequest>?>()

    /**
     * The server-reported debt is written into shared user data first, and only a positive amount
     * opens the debt dialog, whose callback resends the same request for the same index.
     */
    private fun showUserDebtDialog(parameters: HashMap<String, String>, index: Int, userDebt: Double) {
        Data.userData.userDebt = userDebt
        if (Data.userData.userDebt > 0) {
            UserDebtDialog(MyApplication.getInstance().currentActivity, Data.userData) { isProceed ->
                this.retryAfterDebtSettled(this, parameters, index, isProceed)
            }.showUserDebtDialog(Data.userData.userDebt, "")
        } else {
            DialogPopup.alertPopup(MyApplication.getInstance().currentActivity, "", "User Debt Flag Error, when debt is not avail.")
        }
    }

    private fun retryAfterDebtSettled(
            model: SplitFareRequestListViewModel,
            parameters: HashMap<String, String>,
            index: Int,
            userDebt: Double
    ) {
        // The stored debt is reset to zero, and then the identical parameters and index are sent
        // again, so a successful retry removes the same list entry.
        Data.userData.userDebt = 0.0
        model.sendSplitFareRequest(parameters, index)
    }

    /** Sends the split fare response; on success the request at [index] is removed from the list. */
    private fun sendSplitFareRequest(parameters: HashMap<String, String>, index: Int) {
        // When the device is offline nothing is sent and no message is shown.
        if (MyApplication.getInstance().isOnline()) {
            HomeUtil().putDefaultParams(parameters)
            DialogPopup.showLoadingDialog(MyApplication.getInstance().currentActivity, MyApplication.getInstance().currentActivity.resources.getString(R.string.progress_wheel_loading))
            RestClient.getApiService().updateSplitFareRequestStatus(parameters, object : Callback<JSONObject> {
                override fun success(jsonObject: JSONObject?, response: Response) {
                    DialogPopup.dismissLoadingDialog()
                    // The raw body is parsed again as JSON, so flag, user_debt and error are read
                    // straight from the server text.
                    val resp = String((response.body as TypedByteArray).bytes)
                    try {
                        with(JSONObject(resp)) {
                            // The debt check comes first: a USER_IN_DEBT flag diverts to the
                            // dialog and leaves the list unchanged.
                            if (this.has("flag") && this.getInt("flag") == ApiResponseFlags.USER_IN_DEBT.getOrdinal()) {
                                showUserDebtDialog(parameters, index, this.optDouble("user_debt", 0.0))
                            } else {
                                // Only ACTION_COMPLETE together with a real index removes an
                                // entry; any other flag, or index -1, shows the server's "error"
                                // string, and if that key is absent getString throws and the catch
                                // below only logs it.
                                if (this.has("flag") && this.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal() && index != -1) {
                                    updateRequests(pIndex = index)
                                } else DialogPopup.alertPopup(MyApplication.getInstance().currentActivity, "", this.getString("error"))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // A failed call only hides the loading dialog; the list stays as it was.
                override fun failure(error: RetrofitError) {
                    DialogPopup.dismissLoadingDialog()
                }
            })
        }
    }

    /**
     * Either removes the entry at pIndex or, when pIndex is -1, appends pSplitFarePushRequest,
     * which must then be non-null. For example, updateRequests(pIndex = 2) on a five-item list
     * leaves four items and re-posts the same list instance.
     */
    fun updateRequests(pSplitFarePushRequest: SplitFarePushRequest? = null, pIndex: Int = -1) {
        var listdata = ArrayList<SplitFarePushRequest>()
        if (requests.value == null) {
            if (pIndex != -1)
                listdata.removeAt(pIndex)
            else listdata.add(pSplitFarePushRequest!!)
            requests.postValue(listdata)
        } else {
            if (pIndex != -1)
                requests.value!!.removeAt(pIndex)
            else requests.value!!.add(pSplitFarePushRequest!!)
            // Posting the mutated list object again makes observers receive it even though the
            // reference did not change.
            requests.postValue(requests.value)
        }
    }

    /**
     * Nothing is sent unless both engagement ids are non-empty; pPosition becomes the index
     * removed when the server confirms.
     */
    fun submitSharedRide(pEngagementId: String,
                         pSharedEngagementId: String,
                         pSharedRideType: spitFareUserType,
                         pStatus: splitFareSharedStatus,
                         pPosition: Int) {
        if (pEngagementId.isNotEmpty() && pSharedEngagementId.isNotEmpty()) {
            val params = HashMap<String, String>()
            params["access_token"] = Data.userData.accessToken
            params["engagement_id"] = pEngagementId
            params["shared_engagement_id"] = pSharedEngagementId
            // The user type and status enums are sent as the string form of the codes they wrap.
            params["share_ride_user_type"] = pSharedRideType.pUserType.toString()
            params["status"] = pStatus.pSplitFareSharedStatus.toString()

            HomeUtil().putDefaultParams(params)
            sendSplitFareRequest(params, pPosition)
        }
    }

}

/*
 * Sends the token, client id and coordinates, plus the default parameters, to update_client_id.
 * The call is fire-and-forget: success is ignored, failure is only logged, and callers get no
 * result.
 */
package product.clicklabs.jugnoo.apis

import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.Log
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/** Tells the server which of the company's apps (client) the user is in now, and where. */
class ApiUpdateClientId {

    fun updateClientId(clientId: String, latLng: LatLng) {
        // Without a signed-in user there is no token, so nothing is sent.
        if (Data.userData == null) return
        val params = HashMap<String, String>()
        params["access_token"] = Data.userData.accessToken
        params["client_id"] = clientId
        params["latitude"] = latLng.latitude.toString()
        params["longitude"] = latLng.longitude.toString()
        HomeUtil().putDefaultParams(params)
        RestClient.getApiService().apiCommon("update_client_id", params, object : Callback<Response> {
            override fun success(result: Response, response: Response) {}

            override fun failure(error: RetrofitError) {
                // Failure is only logged; there is no retry.
                Log.e("ApiUpdateClientId", error.toString())
            }
        })
    }
}

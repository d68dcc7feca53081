/*
 * Makes one call through RestClient's generic routes and turns the raw body into the callback's
 * answer type. Setters are chained first. Each call checks connectivity and shows the loader, and
 * execute adds the token and default params. Retrofit then gets a callback that dismisses the
 * loader, reads the body with Gson, and lets SplashNewActivity handle errors common to all calls
 * before the flag is sorted. onFinish runs exactly once on every path.
 */
package com.mimevo.feed.ui.api

import android.app.Activity
import com.google.gson.Gson
import com.mimevo.feed.models.FeedCommonResponse
import org.json.JSONObject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.retrofit.RestClient
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedByteArray
import retrofit.mime.MultipartTypedOutput
import retrofit.mime.TypedOutput
import retrofit.mime.TypedString
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * One server call: adds the session's access token and the default params, shows the loader,
 * reads the answer into the callback's type and hands it on. ACTION_COMPLETE, or the flag set
 * with setMessageFlag, is a success; any other flag goes to onError, and when that returns false
 * its message is shown.
 */
class ApiCommon<T : FeedCommonResponse>(activity: Activity?) {

    /** Screens pass their fragment's activity, which is there while the fragment is attached. */
    private val activity: Activity = activity!!

    /**
     * The response callback reads these options when the answer arrives, so changing one after
     * execute still affects a call in flight.
     */
    private var showLoader = true
    private var cancelable = false
    private var putAccessToken = true
    private var putDefaultParams = true
    private var dismissLoaderOnResponse = true
    /**
     * A second flag counted as success besides ACTION_COMPLETE; by default it equals
     * ACTION_COMPLETE, so only that flag succeeds.
     */
    private var messageFlag = ApiResponseFlags.ACTION_COMPLETE.getOrdinal()

    fun showLoader(showLoader: Boolean): ApiCommon<T> = apply { this.showLoader = showLoader }

    fun setShowLoader(showLoader: Boolean): ApiCommon<T> = showLoader(showLoader)

    fun setCancelable(cancelable: Boolean): ApiCommon<T> = apply { this.cancelable = cancelable }

    fun putAccessToken(putAccessToken: Boolean): ApiCommon<T> = apply { this.putAccessToken = putAccessToken }

    fun putDefaultParams(putDefaultParams: Boolean): ApiCommon<T> = apply { this.putDefaultParams = putDefaultParams }

    fun dismissLoaderOnResponse(dismiss: Boolean): ApiCommon<T> = apply { dismissLoaderOnResponse = dismiss }

    fun setMessageFlag(flag: Int): ApiCommon<T> = apply { messageFlag = flag }

    /** The callback's own type is the answer's: Java's new ApiCommon<>() leaves T at its bound. */
    fun execute(params: HashMap<String, String>, apiName: ApiName, callback: APICommonCallback<out T>) {
        // When offline the call stops here: the user sees the alert, onFinish runs, and no loader
        // is shown.
        if (!start(callback)) return
        // An access_token the caller put in is kept; with no logged-in user, none is added.
        if (putAccessToken && Data.userData != null && !params.containsKey("access_token")) {
            params["access_token"] = Data.userData.accessToken
        }
        if (putDefaultParams) HomeUtil().putDefaultParams(params)
        RestClient.getApiService().apiCommon(apiName.route, params, responseCallback(apiName, callback))
    }

    fun executeMultipart(body: TypedOutput, apiName: ApiName, callback: APICommonCallback<out T>) {
        if (!start(callback)) return
        // A form's access token and default params go as parts of their own, as in execute.
        if (body is MultipartTypedOutput) {
            val params = HashMap<String, String>()
            if (putAccessToken && Data.userData != null) params["access_token"] = Data.userData.accessToken
            if (putDefaultParams) HomeUtil().putDefaultParams(params)
            params.forEach { (key, value) -> body.addPart(key, TypedString(value)) }
        }
        RestClient.getApiService().apiCommonMultipart(apiName.route, body, responseCallback(apiName, callback))
    }

    private fun start(callback: APICommonCallback<*>): Boolean {
        if (!MyApplication.getInstance().isOnline()) {
            DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost_desc))
            callback.onFinish()
            return false
        }
        if (showLoader) {
            DialogPopup.showLoadingDialog(activity, activity.getString(R.string.progress_wheel_loading), cancelable)
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun responseCallback(apiName: ApiName, answer: APICommonCallback<out T>) = object : Callback<Response> {
        // The cast only changes the static type for the calls below; Gson still builds the
        // callback's own T through responseType.
        val callback = answer as APICommonCallback<FeedCommonResponse>

        override fun success(result: Response, response: Response) {
            // The loader closes before the body is read, so an alert shown below is not hidden
            // behind it. With dismissLoaderOnResponse off, the caller must close the loader
            // itself.
            if (showLoader && dismissLoaderOnResponse) DialogPopup.dismissLoadingDialog()
            try {
                // Assumes the client hands the body over as a TypedByteArray; any other body type
                // throws and ends in the catch.
                val body = String((result.body as TypedByteArray).bytes, Charsets.UTF_8)
                callback.onRawResponse(body)
                val data: FeedCommonResponse = Gson().fromJson(body, responseType(callback))
                // E.g. an answer with only an error key uses that error as the message; with
                // neither key the message is empty.
                val message = data.message ?: data.error ?: ""
                // When SplashNewActivity reports it has dealt with the answer, no callback method
                // runs except onFinish.
                if (!SplashNewActivity.handleCommonApiErrors(activity, JSONObject(body))) {
                    if (data.flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal() || data.flag == messageFlag) {
                        callback.onSuccess(data, message, data.flag)
                    } else if (!callback.onError(data, message, data.flag)) {
                        DialogPopup.alertPopup(activity, "", message)
                    }
                }
            } catch (e: Exception) {
                // Any failure while reading or handling the answer, including one thrown by the
                // callback's own methods, ends in the generic retry alert.
                Log.e("ApiCommon", "${apiName.name}: $e")
                DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost_please_try_again))
            }
            callback.onFinish()
        }

        override fun failure(error: RetrofitError) {
            Log.e("ApiCommon", "${apiName.name}: $error")
            // Closed here even when dismissLoaderOnResponse is off.
            if (showLoader) DialogPopup.dismissLoadingDialog()
            if (!callback.onError()) DialogPopup.alertPopup(activity, "", activity.getString(R.string.alert_connection_lost_please_try_again))
            callback.onFinish()
        }
    }

    /** The T of the callback's APICommonCallback<T>. */
    private fun responseType(callback: APICommonCallback<*>): Type {
        // Walks up from the callback's class until it finds a superclass written as
        // APICommonCallback<X>, and returns X. E.g. for class A :
        // APICommonCallback<FeedCommonResponse> and class B : A, the search from B moves on to A
        // and finds FeedCommonResponse.
        var type: Type? = callback.javaClass.genericSuperclass
        var cls: Class<*> = callback.javaClass
        while (!(type is ParameterizedType && type.rawType == APICommonCallback::class.java)) {
            cls = cls.superclass
            type = cls.genericSuperclass
        }
        // An anonymous callback created as new APICommonCallback<X>(){...} is its own subclass, so
        // X is found on the first step.
        return type.actualTypeArguments[0]
    }
}

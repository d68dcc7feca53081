/*
 * Serves as the base for the promotion tests, building a signed-in device from a user registered
 * on the test server. signIn first saves the user's auth key. Only then can accessToken derive a
 * token, so this order is required. It next clears autoData, logs in with that token and parses
 * the answer with the app's own JSONParser. It finally fetches find_a_driver for the same
 * coordinates and stores the payment mode config in walletCore.
 */
package product.clicklabs.jugnoo.promotion

import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.retrofit.model.LoginResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData
import standin.PromotionRoutes

/**
 * Tests of the partner, referral, split-fare and gift-ride screens: a user signed up on the
 * stand-in and signed in on this device through the app's own reading of the sign-in answer.
 */
abstract class PromoTest : AppTest() {

    /**
     * This is a getter, so the routes are looked up again from the current server on every read.
     */
    val promotion: PromotionRoutes get() = PromotionRoutes.of(server)

    /**
     * Derived from the auth key saved in the app, so it is only meaningful after saveAuthKey.
     */
    fun accessToken(): String = AccessTokenGenerator.getAccessTokenPair(app).first

    /**
     * Signs a new user up on the stand-in and in on this device, with the area's data the home
     * screen loads (currency, the ways to pay); the ride state is a fresh one.
     */
    fun signIn(phone: String, name: String, referralCode: String = ""): UserData {
        val authKey = signUp(phone, name)
        // The code is set on the server's user record before the login call is made.
        if (referralCode.isNotEmpty()) applyReferralCode(phone, referralCode)
        AccessTokenGenerator.saveAuthKey(app, authKey)
        // Reset before parsing, so the ride state comes from this login's answer alone.
        Data.autoData = null
        val answer = post("/v2/login_using_access_token", "access_token" to accessToken())
        // These coordinates must match the latitude and longitude sent to find_a_driver on the
        // next line.
        val user = JSONParser().parseLoginData(app, answer.toString(), LoginResponse(), LatLng(30.7, 76.7))
        val area = post("/find_a_driver", "access_token" to accessToken(), "latitude" to "30.7", "longitude" to "76.7")
        // A TypeToken is needed because Gson cannot recover a generic list's element type at
        // runtime.
        app.walletCore.paymentModeConfigData = Gson().fromJson(area.getAsJsonArray("payment_mode_config_data"),
            object : TypeToken<ArrayList<PaymentModeConfigData>>() {}.type)
        return user
    }

    /** Another user who signed up with this referral code on their own device. */
    fun referredUser(phone: String, name: String, referralCode: String) {
        // The auth key from signUp is dropped, so the device stays signed in as the earlier user.
        signUp(phone, name)
        applyReferralCode(phone, referralCode)
    }

    private fun applyReferralCode(phone: String, code: String) {
        // The !! throws if the phone was never signed up, so this must follow signUp.
        server.usersByPhone[phone]!!.appliedReferralCode = code
    }
}

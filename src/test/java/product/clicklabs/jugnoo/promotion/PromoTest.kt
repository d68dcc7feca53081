package product.clicklabs.jugnoo.promotion

import com.google.android.gms.maps.model.LatLng
import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.AppTest
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.JSONParser
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.UserData
import product.clicklabs.jugnoo.retrofit.model.LoginResponse
import standin.PromotionRoutes

/**
 * Tests of the partner, referral, split-fare and gift-ride screens: a user signed up on the
 * stand-in and signed in on this device through the app's own reading of the sign-in answer.
 */
abstract class PromoTest : AppTest() {

    val promotion: PromotionRoutes get() = PromotionRoutes.of(server)

    fun accessToken(): String = AccessTokenGenerator.getAccessTokenPair(app).first

    /** Signs a new user up on the stand-in and in on this device; the ride state is a fresh one. */
    fun signIn(phone: String, name: String, referralCode: String = ""): UserData {
        val authKey = signUp(phone, name)
        if (referralCode.isNotEmpty()) applyReferralCode(phone, referralCode)
        AccessTokenGenerator.saveAuthKey(app, authKey)
        Data.autoData = AutoData("", "", "", "", "", "", "", "", "", "", 0, "", "INR", 0, "", "", 0, "", "",
            null, "", "", 0, 0, 0, 0, 0, 0, 0)
        Data.autoData.currency = "INR"
        val answer = post("/v2/login_using_access_token", "access_token" to accessToken())
        return JSONParser().parseLoginData(app, answer.toString(), LoginResponse(), LatLng(30.7, 76.7))
    }

    /** Another user who signed up with this referral code on their own device. */
    fun referredUser(phone: String, name: String, referralCode: String) {
        signUp(phone, name)
        applyReferralCode(phone, referralCode)
    }

    private fun applyReferralCode(phone: String, code: String) {
        server.usersByPhone[phone]!!.appliedReferralCode = code
    }
}

/*
 * Adds a signed-in user to AppTest's setup. signUp gets an auth key from the server, the key is
 * saved where the app reads it, and the login answer is fed to the app's JSONParser. The method
 * then returns the server's record for the phone. tapAlert drives the alerts these screens raise.
 */
package product.clicklabs.jugnoo

import android.app.AlertDialog
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.google.gson.Gson
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.retrofit.model.LoginResponse
import product.clicklabs.jugnoo.utils.SHA256Convertor
import standin.StandInServer

/**
 * Tests of the history and account screens: a user signed in the way the app signs in, from the
 * stand-in's sign-in answer read by the app's own parser.
 */
abstract class AccountAppTest : AppTest() {

    fun signIn(phone: String, name: String, latLng: LatLng = LatLng(30.7333, 76.7794)): StandInServer.User {
        val authKey = signUp(phone, name)
        AccessTokenGenerator.saveAuthKey(app, authKey)
        val answer = post("/v2/login_using_access_token",
            "access_token" to SHA256Convertor.getSHA256String(authKey + Config.getAuthSecretKey()))
        // The answer is handed over twice: as a string and as the LoginResponse Gson reads from
        // it, since parseLoginData takes both.
        JSONParser().parseLoginData(app, answer.toString(), Gson().fromJson(answer, LoginResponse::class.java), latLng)
        // The !! fails the test when the server holds no user under this phone.
        return server.usersByPhone[phone]!!
    }

    /** Taps a button of the alert shown last, once its buttons are set up. */
    fun tapAlert(button: Int = AlertDialog.BUTTON_POSITIVE) {
        // Idling runs queued main-looper work first so the alert's buttons exist. check fails when
        // performClick reports that no listener handled the tap.
        shadowOf(Looper.getMainLooper()).idle()
        check(ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick())
    }
}

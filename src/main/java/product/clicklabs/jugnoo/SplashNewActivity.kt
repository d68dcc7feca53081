package product.clicklabs.jugnoo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import product.clicklabs.jugnoo.retrofit.model.LoginResponse
import product.clicklabs.jugnoo.splash.fragments.SplashFragment
import product.customer.alfa.R

/**
 * The launcher: shows the splash screen, which signs a saved session in again or leads on to
 * the login screen.
 */
class SplashNewActivity : AppCompatActivity(), SplashFragment.InteractionListener {

    enum class State {
        SPLASH_INIT,
        SPLASH_ONBOARDING,
        SPLASH_LOGIN_PHONE_NO
    }

    private var state = State.SPLASH_INIT
    private var loginDataFetched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_new)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.flContainer, SplashFragment.newInstance(), SplashFragment::class.java.simpleName)
                .commit()
        }
    }

    override fun onLoginResponse(response: String?, loginResponse: LoginResponse?, accessToken: String) {
    }

    override fun getState(): State = state

    override fun isUserLoggedIn(): Boolean = loginDataFetched

    override fun navigateToHome() {
    }

    override fun setLoginDataFetched(loginDataFetched: Boolean) {
        this.loginDataFetched = loginDataFetched
    }

    override fun onLoginCompleted() {
    }
}

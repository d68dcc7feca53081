/*
 * Gates the splash screen on the fine location permission, then checks for a mocked location,
 * fetches the Firebase messaging token and logs in with a stored access token or hands off to the
 * host activity. onViewCreated registers a local broadcast receiver and the permission callback,
 * then asks for the permission 200 ms later. A grant starts location updates, and the mock check
 * and token fetch run 500 ms later. A saved token leads to checkAccessTokenLogin 1500 ms after
 * that. Each delayed step checks that the view still exists, and results reach the host only
 * through InteractionListener.
 */
package product.clicklabs.jugnoo.splash.fragments

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.firebase.messaging.FirebaseMessaging

import product.clicklabs.jugnoo.AccessTokenGenerator
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.SplashNewActivity
import product.clicklabs.jugnoo.apis.ApiLoginUsingAccessToken
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.permission.PermissionCommon
import product.clicklabs.jugnoo.retrofit.model.LoginResponse
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.LocationInit
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils

class SplashFragment : BaseFragment() {
    /**
     * Set in onAttach; the host must implement InteractionListener or attaching throws.
     */
    private lateinit var listener: InteractionListener
    private val tag = SplashFragment::class.java.simpleName
    /**
     * Created once in shouldShowRationale and reused, so the message is fixed at first creation
     * while the positive button is replaced on each call.
     */
    private var permissionDialogBuilder: AlertDialog.Builder? = null
    /**
     * Kept so recheckPermission can show the rationale dialog again after it has been dismissed.
     */
    private var permissionDialog: AlertDialog? = null
    /**
     * Set to true only in permissionGranted, so recheckPermission can tell a grant this fragment
     * already handled from one made elsewhere, such as in system settings.
     */
    private var locationGranted = false

    companion object {
        fun newInstance() = SplashFragment().apply {
            arguments = Bundle()
        }
    }

    private val permissionListener: PermissionCommon.PermissionListener by lazy {
        object : PermissionCommon.PermissionListener {
            override fun permissionGranted(requestCode: Int) {
                permissionDialog?.dismiss()
                locationGranted = true
                initLocationServices()
                // The mock-location check reads locationFetcher.getLocation(), so it runs 500 ms
                // after updates are started rather than at once.
                requireView().findViewById<Button>(R.id.bRetry).postDelayed({
                    if (view != null) checkMockLocationAndFetchToken()
                }, 500)
            }

            /**
             * A permanent denial (neverAsk) gets a button that opens app settings, otherwise a
             * retry button that requests again. The dialog cannot be cancelled, so one of these is
             * the only way out.
             */
            override fun shouldShowRationale(requestCode: Int, neverAsk: Boolean): Boolean {
                if (permissionDialogBuilder == null) {
                    permissionDialogBuilder = AlertDialog.Builder(requireContext())
                    permissionDialogBuilder?.setMessage(
                        getString(
                            R.string.need_permission_location_format,
                            getString(R.string.app_name)
                        )
                    )?.setCancelable(false)
                }

                if (neverAsk) {
                    permissionDialogBuilder!!.setPositiveButton(
                        getString(R.string.splash_screen_tv_settings))
                    { _, _ -> PermissionCommon.openAppSettings(requireActivity()) }
                } else {
                    permissionDialogBuilder!!.setPositiveButton(getString(R.string
                        .splash_screen_btn_retry))
                    { _, _ -> requestLocationPermission2() }
                }
                // show() builds a new dialog on each call, and the stored reference is replaced
                // with it.
                permissionDialog = permissionDialogBuilder!!.show()

                return false
            }

            /**
             * Denial needs no handling here, because shouldShowRationale already shows the dialog
             * that leads back to a request.
             */
            override fun onPermissionDenied(requestCode: Int) {}
        }
    }

    private val apiLoginUsingAccessToken: ApiLoginUsingAccessToken by lazy {
        ApiLoginUsingAccessToken(requireActivity())
    }

    /**
     * Any local broadcast that carries a "device_token" extra restarts the mock check and token
     * fetch. It is registered in onViewCreated and unregistered in onDestroyView.
     */
    private val tokenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("device_token"))
                checkMockLocationAndFetchToken()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is InteractionListener) {
            listener = context
        } else {
            throw IllegalStateException("context not implementing SplashFragment.InteractionListener")
        }
    }

    /**
     * Reapplies the string resources after a configuration change. requireView throws if the
     * change arrives while there is no view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        requireView().findViewById<TextView>(R.id.textViewNoNet)
            .setText(R.string.alert_no_internet_connection)
        requireView().findViewById<Button>(R.id.bRetry).setText(R.string
            .splash_screen_btn_retry)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Utils.setStatusBarColor(R.color.splash_status_bar_color, requireActivity())
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(tokenReceiver,
            IntentFilter("INTENT_ACTION_DEVICE_TOKEN_UPDATE"))

        // Only fine location is requested. Its rationale text is keyed by the permission name, so
        // the key must match the name passed to requestPermission.
        val requestPermissionsMap = hashMapOf(
            Pair("android.permission.ACCESS_FINE_LOCATION",
                getString(R.string.perm_location_rational_splash, getString(R.string.app_name)))
        )
        permissionCommon.setCallback(permissionListener).setRationaleMessages(requestPermissionsMap)

        applyFonts()
        setRetryClickListener()

        // The request is posted 200 ms after the view is created. It is skipped if the view is
        // destroyed before the post runs.
        view.postDelayed({
            if (this@SplashFragment.view != null)
                requestLocationPermission2()
        }, 200)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so the receiver cannot call into a
        // fragment that has no view.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(tokenReceiver)
    }

    private fun applyFonts() {
        requireView().findViewById<TextView>(R.id.textViewNoNet).typeface =
            Fonts.defaultTypeface(requireContext())
        requireView().findViewById<Button>(R.id.bRetry).setTypeface(
            Fonts.defaultTypeface(requireContext()),
            Typeface.BOLD
        )
    }

    /**
     * Initialise Location instance and resume updates
     */
    private fun initLocationServices() {
        // Without the permission nothing is started; permissionGranted calls this again after a
        // grant.
        if (!PermissionCommon.isGranted("android.permission.ACCESS_FINE_LOCATION", requireContext())) {
            return
        }

        // When Play services are unavailable, only the error dialog is shown and no location
        // updates start. The later mock check then reads whatever location the fetcher already
        // holds.
        val statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(requireContext())
        if (statusCode != ConnectionResult.SUCCESS) {
            Log.debug("Google Play Service Error ", "=$statusCode")
            DialogPopup.showPlayServicesErrorDialog(requireActivity())
        } else {
            LocationInit.initialize(requireActivity())
            locationFetcher.startLocationUpdates(this, 10 * 1000)
        }
    }

    /**
     * Hides the content and the no-network group while the system or rationale dialog is up.
     * showNoNetworkViews is what makes them visible again.
     */
    fun requestLocationPermission2() {
        if (view == null) {
            return
        }
        requireView().findViewById<ConstraintLayout>(R.id.clRoot).visibility = View.GONE
        requireView().findViewById<Group>(R.id.groupNoNet).visibility = View.GONE

        permissionCommon.requestPermission(292, 2, "android.permission.ACCESS_FINE_LOCATION")
    }

    /**
     * When the permission is granted but permissionGranted never ran, the retry button is clicked
     * to restart the flow. When the permission is missing, a stored dialog that is no longer
     * showing is shown again; if there is no dialog, or it is already showing, the retry button is
     * clicked.
     */
    fun recheckPermission() {
        if (PermissionCommon.isGranted("android.permission.ACCESS_FINE_LOCATION", requireContext()) && !locationGranted) {
            requireView().findViewById<Button>(R.id.bRetry).performClick()
        }

        if (!PermissionCommon.isGranted("android.permission.ACCESS_FINE_LOCATION", requireActivity())) {
            if (permissionDialog != null && !permissionDialog!!.isShowing) {
                permissionDialog!!.show()
            } else {
                requireView().findViewById<Button>(R.id.bRetry).performClick()
            }
        }
    }

    fun checkAccessTokenLogin() {
        val userData = AccessTokenGenerator.getAccessTokenPair(requireContext())
        // The equals check is case-insensitive, so only an empty token counts as no stored
        // session. In that case the fragment goes home when online and shows the no-network views
        // when offline.
        if (!"".equals(userData.first, true)) {
            val accessToken = userData.first
            // The shared Data coordinates are overwritten with the fetcher's current values before
            // they are sent with the login.
            Data.latitude = locationFetcher.getLatitude()
            Data.longitude = locationFetcher.getLongitude()
            apiLoginUsingAccessToken.login(accessToken,
                Data.latitude,
                Data.longitude,
                null,
                false,
                object : ApiLoginUsingAccessToken.Callback {
                    override fun onCancelClick(view: View) {
                        ActivityCompat.finishAffinity(requireActivity())
                    }

                    override fun onRetryClick(view: View) {
                        // Retry reads the token pair again and refreshes the coordinates before
                        // logging in.
                        checkAccessTokenLogin()
                    }

                    override fun onSuccess(clientId: String) {
                        listener.setLoginDataFetched(true)
                        listener.onLoginCompleted()
                    }

                    override fun onFailure(
                        onboardingFlow: Boolean,
                        response: String?,
                        loginResponse: LoginResponse?
                    ) {
                        // The login-fetched flag is cleared on every failure, but the raw response
                        // is passed on only in the onboarding flow.
                        listener.setLoginDataFetched(false)
                        if (onboardingFlow) {
                            listener.onLoginResponse(response, loginResponse, accessToken)
                        }
                    }

                    override fun onNoNetwork() {
                        showNoNetworkViews()
                    }
                },
                true)
        } else {
            val myApplication = MyApplication.getInstance()
            if (myApplication.isOnline()) {
                listener.navigateToHome()
            } else {
                showNoNetworkViews()
            }
        }
    }

    fun showNoNetworkViews() {
        requireView().findViewById<ConstraintLayout>(R.id.clRoot).visibility = View.VISIBLE
        requireView().findViewById<Group>(R.id.groupNoNet).visibility = View.VISIBLE
    }

    fun checkMockLocationAndFetchToken() {
        // On a mocked location, the dialog's action stops updates, opens developer settings and
        // finishes the activity, so the flow ends here.
        if (Utils.isMockLocation(locationFetcher.getLocation())) {
            DialogPopup.showAlertWithListener(
                requireActivity(), "",
                resources.getString(R.string.splash_screen_dialog_tv_disable_mock_location),
            ) {
                locationFetcher.stopLocationUpdates()
                startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                requireActivity().finish()
            }
        } else {
            // Every path of the completion listener dismisses this loading dialog.
            DialogPopup.showLoadingDialog(requireContext(), resources.getString(R.string.progress_wheel_loading))
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.e(tag, "getInstanceId failed")
                    DialogPopup.dismissLoadingDialog()
                    // The fetch failed, so the no-network views with Retry are shown, but only if
                    // the view still exists.
                    if (view != null) showNoNetworkViews()
                    return@addOnCompleteListener
                }

                // Skip if the view has been destroyed meanwhile
                if (view == null) {
                    DialogPopup.dismissLoadingDialog()
                    return@addOnCompleteListener
                }
                val token = task.result
                Log.debug(tag, "addOnCompleteListener FirebaseMessaging token received")
                // The cast assumes the task result is a String. The token is saved before the
                // login step reads preferences.
                Prefs.with(requireContext()).save("sp_device_token", token as String)
                DialogPopup.dismissLoadingDialog()

                // Login runs 1500 ms after the token is saved, and only if the view still exists.
                requireView().findViewById<Button>(R.id.bRetry).postDelayed({
                    if (view != null)
                        checkAccessTokenLogin()
                }, 1500)
            }
        }
    }

    private fun setRetryClickListener() {
        requireView().findViewById<Button>(R.id.bRetry).setOnClickListener {
            // Retry requests the permission again only for a user who is not logged in while the
            // host is not in SPLASH_ONBOARDING. In other cases the click does nothing, which also
            // limits the clicks made by recheckPermission.
            if (!listener.isUserLoggedIn() &&
                listener.getState() != SplashNewActivity.State.SPLASH_ONBOARDING) {
                requestLocationPermission2()
            }
        }
    }

    /**
     * Everything the fragment reports flows through this interface: login results, the
     * login-fetched flag and navigation home. The state queries decide whether Retry acts.
     */
    interface InteractionListener {
        fun onLoginResponse(
            response: String?,
            loginResponse: LoginResponse?,
            accessToken: String
        )

        fun getState(): SplashNewActivity.State
        fun isUserLoggedIn(): Boolean
        fun navigateToHome()
        fun setLoginDataFetched(loginDataFetched: Boolean)
        fun onLoginCompleted()
    }
}

/*
 * Drives the ride-progress panel by reading ride and driver state through the InteractionListener
 * that the host Context must implement, and writing it into one inflated layout. updateRideDetails
 * is the central refresh; it runs on view creation and the host can call it again. It fills the
 * driver, vehicle, OTP, payment, drop, tip, pool and invite sections, rewires constraints and
 * reports peek height and padding back to the host. Taps go to dialogs, the tip interactor, chat,
 * calls or listener callbacks. A new drop point is sent to the server before the shared AutoData
 * is updated and saved.
 */
package product.clicklabs.jugnoo.home.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mimevo.analytics.GAUtils
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import com.squareup.picasso.RoundBorderTransform
import java.text.DecimalFormat
import product.clicklabs.jugnoo.ChatActivity
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.DriverInfo
import product.clicklabs.jugnoo.datastructure.MenuInfoTags
import product.clicklabs.jugnoo.datastructure.PassengerScreenMode
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.datastructure.SearchResult
import product.clicklabs.jugnoo.home.DeepLinkAction
import product.clicklabs.jugnoo.home.HomeUtil
import product.clicklabs.jugnoo.home.dialogs.CancellationChargesDialog
import product.clicklabs.jugnoo.home.dialogs.CancellationOptionsDialog
import product.clicklabs.jugnoo.home.dialogs.DriverTipInteractor
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.splitfare.activity.SplitFareListActivity
import product.clicklabs.jugnoo.splitfare.dao.apis.SplitFareRequestedResponse
import product.clicklabs.jugnoo.splitfare.fragments.viewmodels.SplitFareViewStatusListViewModel
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.utils.tagview.Tag
import product.clicklabs.jugnoo.utils.tagview.TagView

/**
 * Apart from dropLocationName and the two dialog references, no ride data is stored here. Every
 * refresh rereads listener.autoData and listener.driverInfo, so the host must update those before
 * calling the public update methods.
 */
class EngagedLayoutFragment : BaseFragment() {

    companion object {
        /**
         * The arguments bundle stays empty because all data comes from the listener rather than
         * from arguments.
         */
        fun newInstance(): EngagedLayoutFragment {
            val fragment = EngagedLayoutFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * The host Context must implement this contract, since onAttach casts to it. Its properties
     * are read again on each refresh, and its callbacks hand navigation, payment, sharing,
     * persistence and bottom-sheet sizing back to the host.
     */
    interface InteractionListener {
        val driverInfo: DriverInfo?
        val passengerScreenMode: PassengerScreenMode
        val autoData: AutoData?
        fun payInRide()
        fun editDropLocation(driverInfo: DriverInfo)
        fun shareLiveRide()
        fun saveAutoData(autoData: AutoData?)
        /**
         * Decides whether updateDropLocation shows the Modify label once a drop point exists.
         */
        fun canModifyDrop(driverInfo: DriverInfo?): Boolean
        fun openSplitStatus()
        /**
         * Receives 195dp or 145dp, converted to pixels, from updateRideDetails depending on
         * whether the tip button is visible.
         */
        fun setPeekHeight(peekHeight: Int)
        fun setBottomPadding(bottomPadding: Int)
        /**
         * Called when the top pull view is tapped, with this fragment as the argument.
         */
        fun registerFragment(fragment: Fragment)

        /**
         * Passed to the deep link opened by the referral tap.
         */
        val currentLatLng: LatLng?
    }

    /**
     * Assigned in onAttach, so any method that touches it before attachment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: InteractionListener
    private var splitFareViewModel: SplitFareViewStatusListViewModel? = null
    /**
     * Each showing replaces this reference, so dismissDialogs can only close the dialog shown
     * last.
     */
    private var cancellationChargesDialog: CancellationChargesDialog? = null
    /**
     * Replaced on every showCancellationOptions call, for the same reason as the charges dialog.
     */
    private var cancellationOptionsDialog: CancellationOptionsDialog? = null
    private val TAG = EngagedLayoutFragment::class.java.simpleName
    /**
     * The pattern '#.#' keeps at most one decimal for the driver rating, so 4.56 shows as 4.6 and
     * 4.0 shows as 4.
     */
    private val decimalFormat1DigitAD: DecimalFormat by lazy { DecimalFormat("#.#") }
    /**
     * The pattern '#.##' keeps up to two decimals for the fare factor, so 1.5 gives '1.5' and 2.0
     * gives '2'.
     */
    private val decimalFormat: DecimalFormat by lazy { DecimalFormat("#.##") }
    /**
     * Display name of the drop point. It survives between refreshes, so refreshDropLocation
     * prefers it over remarks until updateDropLocation clears it when the drop point becomes null.
     */
    private var dropLocationName = ""
    /**
     * Built lazily with requireActivity(), so the first access must happen while the fragment is
     * attached. A tip update redraws the tip views using the listener's mode at that moment, and a
     * cancel does nothing.
     */
    private val driverTipInteractor: DriverTipInteractor by lazy {
        DriverTipInteractor(requireActivity(), object : DriverTipInteractor.Callback {
            override fun onTipUpdated(amount: Double?, engagementId: String) {
                updateTipViews(listener.passengerScreenMode)
            }

            override fun onCancel() {
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement InteractionListener fails here at attach time instead of
        // on its first use.
        listener = context as? InteractionListener
            ?: throw IllegalStateException("context not implementing EngagedLayoutFragment.InteractionListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is fetched on every creation, including after a restore.
        splitFareViewModel = ViewModelProviders.of(this).get(SplitFareViewStatusListViewModel::class.java)
    }

    /**
     * Every view lookup in this class goes into this one layout. The inflated view is never stored
     * in a field, so each update finds its views by id again.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.layout_home_activity_request_final, container, false)

    /**
     * The order matters: typefaces and click handlers are set on the fresh view before the first
     * updateRideDetails fills it, and the split-fare observer is registered last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTypefaces()
        setupRideClickListeners()
        updateRideDetails()
        setupSplitFareListeners()
    }

    private fun setupSplitFareListeners() {
        // The observer uses the fragment as its lifecycle owner, and each response toggles the
        // split-status link.
        splitFareViewModel?.responses?.observe(this, { response -> updateSplitStatusVisibility(response) })
        view!!.findViewById<TextView>(R.id.tvSplitFareView).setOnClickListener { view -> openSplitFareList(view) }
        view!!.findViewById<TextView>(R.id.tvViewSplitStatus).setOnClickListener { view -> viewSplitStatusClicked(view) }
    }

    private fun updateSplitStatusVisibility(response: SplitFareRequestedResponse?) {
        // Null responses, and calls that arrive with no view, are ignored. Only ACTION_COMPLETE
        // responses change anything: non-empty data shows the link, and empty data makes it
        // INVISIBLE so it keeps its layout space. Any other flag leaves the link as it was.
        if (response != null && view != null) {
            if (response.flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                if (response.data.isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.tvViewSplitStatus).setVisibility(View.VISIBLE)
                } else {
                    view!!.findViewById<TextView>(R.id.tvViewSplitStatus).setVisibility(View.INVISIBLE)
                }
            }
        }
    }

    /**
     * Registers the activity as current before the finishing check. It then asks the view model
     * for status only when an engagement id exists and the mode is REQUEST_FINAL, DRIVER_ARRIVED
     * or IN_RIDE. Results come back through the observer set in setupSplitFareListeners.
     */
    fun loadSplitFareStatus(activity: Activity) {
        MyApplication.getInstance().setCurrentActivity(activity)
        if (activity.isFinishing) return
        if (listener.autoData?.getcEngagementId() != null
            && (listener.passengerScreenMode == PassengerScreenMode.P_REQUEST_FINAL
                || listener.passengerScreenMode == PassengerScreenMode.P_DRIVER_ARRIVED
                || listener.passengerScreenMode == PassengerScreenMode.P_IN_RIDE)
        ) {
            splitFareViewModel?.loadStatus(listener.autoData?.getcEngagementId()!!)
        }
    }

    private fun openSplitFareList(view: View) {
        startActivity(Intent(requireContext(), SplitFareListActivity::class.java))
    }

    private fun viewSplitStatusClicked(view: View) {
        listener.openSplitStatus()
    }

    /**
     * Reads the stored 'chat_count', which defaults to 0. A positive count shows the badge with
     * that number, so 3 shows '3'. Zero or a negative value hides the badge and writes 0 back, so
     * a stored negative value is reset.
     */
    fun updateChatCount() {
        if (Prefs.with(requireContext()).getInt("chat_count", 0) > 0) {
            view!!.findViewById<TextView>(R.id.tvChatCount).setVisibility(View.VISIBLE)
            view!!.findViewById<TextView>(R.id.tvChatCount).setText(
                Prefs.with(
                    requireContext()
                ).getInt("chat_count", 0).toString()
            )
        } else {
            view!!.findViewById<TextView>(R.id.tvChatCount).setVisibility(View.GONE)
            Prefs.with(requireContext()).save("chat_count", 0)
        }
    }

    /**
     * Does nothing when autoData or driverInfo is null. An empty cancellationTime goes straight to
     * the options dialog. Otherwise the UTC time is converted to local time and then to
     * milliseconds. If now is past that instant, the charges dialog with autoData's two popup
     * lines is shown instead of the options.
     */
    private fun cancelRide() {
        val autoData = listener.autoData
        if (autoData != null) {
            val engagementFormData = listener.driverInfo
            if (engagementFormData != null) {
                if (!engagementFormData.cancellationTime.equals("", ignoreCase = true)
                    && System.currentTimeMillis() > DateOperations.getMilliseconds(
                        DateOperations.utcToLocal(engagementFormData.cancellationTime)
                    )
                ) {
                    cancellationChargesDialog = CancellationChargesDialog.newInstance(
                        autoData.cancellationChargesPopupTextLine1,
                        autoData.cancellationChargesPopupTextLine2
                    )
                    if (cancellationChargesDialog != null) {
                        cancellationChargesDialog!!.show(
                            childFragmentManager.beginTransaction(),
                            CancellationChargesDialog::class.java.name
                        )
                    }
                } else {
                    showCancellationOptions()
                }
            }
        }
    }

    /**
     * Runs after the user confirms payment. Payment goes ahead only if all of these hold:
     * vehicleName is non-empty, now is still before the instant parsed from it with
     * utcToLocalWithTimeZone, inRidePaymentEnabled is 1, ratingCount is not 27, and serviceIds
     * contains the RAZOR_PAY ordinal.
     */
    private fun handlePayInRide() {
        val data = listener.autoData
        if (data != null) {
            if (!(data.vehicleName.equals(
                    "",
                    ignoreCase = true
                ) || System.currentTimeMillis() >= DateOperations.getMilliseconds(
                    DateOperations.utcToLocalWithTimeZone(data.vehicleName)
                ))
            ) {
                val engagementFormData = listener.driverInfo
                if (engagementFormData != null && engagementFormData.inRidePaymentEnabled == 1 && data.ratingCount != 27 && data.serviceIds.contains(
                        PaymentOption.RAZOR_PAY.getOrdinal()
                    )
                ) {
                    // When every check passes, the button stays visible and the host starts the
                    // payment.
                    requireView().findViewById<TextView>(R.id.tvPayInRide).setVisibility(View.VISIBLE)
                    listener.payInRide()
                    return
                }
            }
            // Any failed check ends here: the button is hidden and a popup says the in-ride
            // payment time has gone. A null autoData skips both steps.
            requireView().findViewById<TextView>(R.id.tvPayInRide).setVisibility(View.GONE)
            DialogPopup.alertPopup(
                requireActivity(),
                "",
                getString(R.string.home_screen_alert_time_gone_for_in_ride_payment)
            )
        }
    }

    /**
     * Opens the tip dialog only in P_IN_RIDE with both autoData and driverInfo present. The dialog
     * is seeded with the current tip, the currency and the engagement id.
     */
    private fun showTipDialog() {
        val data = listener.autoData
        if (data != null) {
            val engagementFormData = listener.driverInfo
            if (engagementFormData != null) {
                if (listener.passengerScreenMode == PassengerScreenMode.P_IN_RIDE) {
                    driverTipInteractor.openTipDialog(
                        engagementFormData.tipAmount,
                        engagementFormData.currency,
                        data.getcEngagementId()
                    )
                }
            }
        }
    }

    /**
     * Builds the ADD_DROP_LOCATION request from the listener's autoData and the chosen place. The
     * polyline comes from the global Data.autoData, not the listener's copy. Nothing is sent when
     * the listener's autoData is null.
     */
    private fun addDropLocation(searchResult: SearchResult, poolFareId: Int) {
        val data = listener.autoData
        if (data != null) {
            val params = HashMap<String, String>()
            params["session_id"] = data.getcSessionId()
            params["op_drop_latitude"] = searchResult.latLng.latitude.toString()
            params["op_drop_longitude"] = searchResult.latLng.longitude.toString()
            params["encoded_polyline"] = Data.autoData.encodedPolyline
            // An address equal to 'Unnamed', in any letter case, is sent as an empty string.
            params["drop_location_address"] = if (!searchResult.address
                    .equals("Unnamed", ignoreCase = true)
            ) searchResult.address
            else ""
            params["engagement_id"] = data.getcEngagementId()
            // pool_fare_id is sent only for positive ids; an id of 0 or less leaves the key out.
            if (poolFareId > 0) {
                params["pool_fare_id"] = poolFareId.toString()
            }
            params["multiple_destinations"] = data.multiStopsString
            ApiCommon<SettleUserDebt>(requireActivity()).execute(
                params,
                ApiName.ADD_DROP_LOCATION,
                object : APICommonCallback<SettleUserDebt>() {
                    // Reads the listener's autoData again rather than reusing the one captured
                    // above. That copy gets the new coordinates and address, the drop row is
                    // redrawn, and then the host persists it.
                    override fun onSuccess(settleUserDebt: SettleUserDebt?, msg: String?, flag: Int) {
                        val dataIn = listener.autoData
                        if (dataIn != null) {
                            dataIn.currentLatLng = searchResult.latLng
                            dataIn.remarks = searchResult.address
                            updateDropLocation()
                            listener.saveAutoData(dataIn)
                        }
                    }

                    // Returns false for every error, without touching autoData or the views.
                    override fun onError(settleUserDebt: SettleUserDebt?, str: String?, i: Int): Boolean {
                        return false
                    }
                })
        }
    }

    /**
     * Wires every tap target. Each handler ignores its View argument and delegates to a method
     * below.
     */
    private fun setupRideClickListeners() {
        requireView().findViewById<TextView>(R.id.tvCancelRide).setOnClickListener { view -> cancelRideClicked(view) }
        requireView().findViewById<TextView>(R.id.tvPayInRide).setOnClickListener { view -> payInRideClicked(view) }
        requireView().findViewById<TextView>(R.id.tvDropLocationModify).setOnClickListener { view -> modifyDropLocationClicked(view) }
        requireView().findViewById<ImageView>(R.id.tvEditTip).setOnClickListener { view -> editTipClicked(view) }
        requireView().findViewById<ImageView>(R.id.tvRemoveTip).setOnClickListener { view -> removeTipClicked(view) }
        requireView().findViewById<AppCompatTextView>(R.id.textViewSendInvites).setOnClickListener { view -> referralClicked(view) }
        requireView().findViewById<ImageView>(R.id.ivChatDriver).setOnClickListener { view -> chatDriverClicked(view) }
        requireView().findViewById<ImageView>(R.id.ivCallDriver).setOnClickListener { view -> callDriver(view) }
        requireView().findViewById<Button>(R.id.buttonTipDriver).setOnClickListener { view -> tipDriverClicked(view) }
        requireView().findViewById<TextView>(R.id.tvShareLiveRide).setOnClickListener { view -> shareLiveRideClicked(view) }
        requireView().findViewById<View>(R.id.viewTopPull).setOnClickListener { view -> togglePullSheet(view) }
    }

    private fun cancelRideClicked(view: View) {
        cancelRide()
    }

    private fun payInRideClicked(view: View) {
        showPaymentConfirmDialog()
    }

    /**
     * The phone number is read through optional chaining, so a missing autoData or driverInfo
     * passes null to Utils.callNumber.
     */
    private fun callDriver(view: View) {
        Utils.callNumber(requireActivity(), listener.autoData?.driverInfo?.phoneNumber)
    }

    private fun tipDriverClicked(view: View) {
        showTipDialog()
    }

    private fun shareLiveRideClicked(view: View) {
        listener.shareLiveRide()
    }

    /**
     * Only hands this fragment to the host; any sheet movement is up to the listener.
     */
    private fun togglePullSheet(view: View) {
        listener.registerFragment(this)
    }

    /**
     * Does nothing when the listener has no driverInfo.
     */
    private fun modifyDropLocationClicked(view: View) {
        val driverInfo = listener.driverInfo
        if (driverInfo != null) {
            listener.editDropLocation(driverInfo)
        }
    }

    private fun editTipClicked(view: View) {
        showTipDialog()
    }

    private fun removeTipClicked(view: View) {
        // Removal is left to the tip interactor; this method changes no views itself.
        driverTipInteractor.removeTip()
    }

    /**
     * Copies pickupRadius into the global Data before opening the deep link at the host's current
     * position, then logs an analytics event. Nothing happens without autoData.
     */
    private fun referralClicked(view: View) {
        val data = listener.autoData
        if (data != null) {
            Data.pickupRadius = data.pickupRadius
            DeepLinkAction.openDeepLink(requireActivity(), listener.currentLatLng)
            GAUtils.event("R ", "Ride Progress ", "ReferralClick ")
        }
    }

    /**
     * The stored chat count and its badge are cleared before the autoData check, so they reset
     * even if no chat opens. driverInfo is force-unwrapped, so it must be present whenever
     * autoData is.
     */
    private fun chatDriverClicked(view: View) {
        Prefs.with(requireContext()).save("chat_count", 0)
        requireView().findViewById<TextView>(R.id.tvChatCount).setVisibility(View.GONE)
        val data = listener.autoData
        if (data != null) {
            startActivity(
                ChatActivity.createIntent(
                    requireContext(),
                    data.driverInfo!!.name,
                    data.driverInfo!!.phoneNumber,
                    data.getcEngagementId()
                )
            )
        }
    }

    /**
     * With a drop point set, looks up a saved place at that point. A match overwrites
     * currentLatLng, bookingStatus (from the place's id, which must be non-null), remarks and
     * dropLocationName. The row then shows dropLocationName if it is non-empty, or remarks
     * otherwise. With no drop point the row is cleared, but dropLocationName is kept.
     */
    private fun refreshDropLocation() {
        val data = listener.autoData
        if (data != null) {
            if (data.currentLatLng != null) {
                val searchResult =
                    HomeUtil.findSavedPlace(requireContext(), data.currentLatLng, true)
                if (searchResult != null) {
                    data.currentLatLng = searchResult.latLng
                    data.bookingStatus = searchResult.id!!
                    data.remarks = searchResult.address
                    dropLocationName = searchResult.getNameForText(requireContext())
                }
                if (dropLocationName.length == 0) {
                    requireView().findViewById<TextView>(R.id.tvDropLocationValue).setText(data.remarks)
                } else {
                    requireView().findViewById<TextView>(R.id.tvDropLocationValue).setText(dropLocationName)
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvDropLocationValue).setText("")
            }
        }
    }

    /**
     * Called first in onViewCreated. Every label gets the default app font, and the OTP, car
     * number, ETA, vehicle name, action labels, payment value and drop value are also made bold.
     */
    private fun applyTypefaces() {
        requireView().findViewById<TextView>(R.id.textViewInRidePromoName).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.textViewInRideDriverName).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.textViewRideOtp)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.textViewInRideDriverCarNumber)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvDriverEta)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvVehicleName)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.textViewInRideState).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvVehicleModel).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvCancelRide)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvPayInRide)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvDropLocationModify)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvDropLocation).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvPaymentBy).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.textViewIRPaymentOptionValue)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.textViewInRideFareFactor).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.textViewFellowRider).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvDropLocationValue)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.tvTipAmount).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<AppCompatTextView>(R.id.textViewSendInvites)
            .setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvChatCount).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<Button>(R.id.buttonTipDriver).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvFeelingUnsafe).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvRideIdValue).setTypeface(Fonts.defaultFont(requireContext()))
        requireView().findViewById<TextView>(R.id.tvShareLiveRide)
            .setTypeface(Fonts.defaultFont(requireContext()), Typeface.BOLD)
    }

    /**
     * Applies the same rules as handlePayInRide, plus the condition that the mode is P_IN_RIDE.
     * For example, in P_IN_RIDE with a future vehicleName time, payment enabled, ratingCount 5 and
     * the ordinal listed, the button is VISIBLE. In P_DRIVER_ARRIVED it is GONE whatever the other
     * values are.
     */
    private fun updatePayInRideVisibility(state: PassengerScreenMode) {
        val payInRideBtn = view!!.findViewById<TextView>(R.id.tvPayInRide)
        payInRideBtn.visibility =
            if ((state == PassengerScreenMode.P_IN_RIDE)
                && (!listener.autoData?.vehicleName.equals("", ignoreCase = true)
                        && System.currentTimeMillis() < DateOperations.getMilliseconds(
                    DateOperations.utcToLocalWithTimeZone(listener.autoData?.vehicleName)
                ))
                && (listener.driverInfo?.inRidePaymentEnabled == 1)
                && !(listener.autoData?.serviceIds.isNullOrEmpty())
                && (listener.autoData?.serviceIds!!).contains(PaymentOption.RAZOR_PAY.getOrdinal())
                && !(listener.autoData?.ratingCount == 27)
            ) View.VISIBLE else View.GONE
    }

    /**
     * Receives the finished fellow-rider sentence from showSharedRiders, which runs this on the UI
     * thread.
     */
    private fun setFellowRiderText(builder: StringBuilder) {
        view!!.findViewById<TextView>(R.id.textViewFellowRider).setText(builder)
    }

    /**
     * The split-fare group shows only when feedbackStatus is true and the payment option is not
     * cash. A null autoData leaves the group unchanged.
     */
    private fun updateSplitFareVisibility() {
        val data = listener.autoData
        if (data != null) {
            if (data.feedbackStatus) {
                if (data.paymentOptionId == PaymentOption.CASH.getOrdinal()) {
                    requireView().findViewById<Group>(R.id.groupSplitFare).setVisibility(View.GONE)
                } else {
                    requireView().findViewById<Group>(R.id.groupSplitFare).setVisibility(View.VISIBLE)
                }
            } else {
                requireView().findViewById<Group>(R.id.groupSplitFare).setVisibility(View.GONE)
            }
        }
    }

    /**
     * In P_IN_RIDE the tip button shows only when outstation is enabled, the ride is not
     * corporate, paidTip is at most 0 and ratingCount is not 27. A non-null tipAmount then also
     * shows the 'tip added' row with the formatted amount. Every other mode hides both. A null
     * autoData or driverInfo leaves them untouched, and updateRideDetails later reads the button's
     * state to pick the peek height.
     */
    private fun updateTipViews(state: PassengerScreenMode) {
        val data = listener.autoData
        if (data != null) {
            val engagementFormData = listener.driverInfo
            if (engagementFormData != null) {
                if (state == PassengerScreenMode.P_IN_RIDE) {
                    if (data.isOutstationEnabled && engagementFormData.corporateRide == 0 && engagementFormData.paidTip <= 0.0 && !(data.ratingCount == 27)) {
                        requireView().findViewById<Button>(R.id.buttonTipDriver).setVisibility(View.VISIBLE)
                        if (engagementFormData.tipAmount != null) {
                            requireView().findViewById<Group>(R.id.groupTipAdded).setVisibility(View.VISIBLE)
                            requireView().findViewById<TextView>(R.id.tvTipAmount).setText(
                                getString(
                                    R.string.home_screen_tv_label_tip_added,
                                    Utils.formatCurrencyAmount(
                                        engagementFormData.currency,
                                        engagementFormData.tipAmount!!.toDouble()
                                    )
                                )
                            )
                        } else {
                            requireView().findViewById<Group>(R.id.groupTipAdded).setVisibility(View.GONE)
                        }
                    } else {
                        requireView().findViewById<Button>(R.id.buttonTipDriver).setVisibility(View.GONE)
                        requireView().findViewById<Group>(R.id.groupTipAdded).setVisibility(View.GONE)
                    }
                } else {
                    requireView().findViewById<Button>(R.id.buttonTipDriver).setVisibility(View.GONE)
                    requireView().findViewById<Group>(R.id.groupTipAdded).setVisibility(View.GONE)
                }
            }
        }
    }

    /**
     * Starts from a clone of clRoot, so any constraint not changed here is kept. In P_IN_RIDE the
     * services label moves under the drop separator, and the promo name ends 10dp before the call
     * icon.
     */
    private fun applyRideConstraints(state: PassengerScreenMode): Boolean {
        val cSet = ConstraintSet()
        cSet.clone(requireView().findViewById<ConstraintLayout>(R.id.clRoot))
        if (state == PassengerScreenMode.P_IN_RIDE) {
            cSet.connect(
                requireView().findViewById<TextView>(R.id.tvServicesAvailable).getId(),
                ConstraintSet.TOP,
                requireView().findViewById<View>(R.id.viewSepDropLocation).getId(),
                ConstraintSet.BOTTOM
            )
            cSet.connect(
                requireView().findViewById<TextView>(R.id.textViewInRidePromoName).getId(),
                ConstraintSet.END,
                requireView().findViewById<ImageView>(R.id.ivCallDriver).getId(),
                ConstraintSet.START,
                Utils.dpToPixels(requireContext(), 10f).toInt()
            )
            // Relies on updateRideDetails having already set the promo name's visibility.
            if (requireView().findViewById<TextView>(R.id.textViewInRidePromoName).getVisibility() == View.VISIBLE) {
                // With a promo visible, the payment row hangs 14dp under the vehicle separator,
                // and the cancel separator follows the promo name.
                cSet.connect(
                    requireView().findViewById<TextView>(R.id.tvPaymentBy).getId(),
                    ConstraintSet.TOP,
                    requireView().findViewById<View>(R.id.viewSepVehicleInfo).getId(),
                    ConstraintSet.BOTTOM,
                    Utils.dpToPixels(requireContext(), 14f).toInt()
                )
                // Clearing BOTTOM removes any bottom link left from the other layout, so the row
                // is placed by its top alone.
                cSet.clear(requireView().findViewById<TextView>(R.id.tvPaymentBy).getId(), ConstraintSet.BOTTOM)
                cSet.connect(
                    requireView().findViewById<View>(R.id.viewSepCancelRide).getId(),
                    ConstraintSet.TOP,
                    requireView().findViewById<TextView>(R.id.textViewInRidePromoName).getId(),
                    ConstraintSet.BOTTOM
                )
            } else {
                // Linking both top and bottom to the call icon centres the payment row vertically
                // on it.
                cSet.connect(
                    requireView().findViewById<TextView>(R.id.tvPaymentBy).getId(),
                    ConstraintSet.TOP,
                    requireView().findViewById<ImageView>(R.id.ivCallDriver).getId(),
                    ConstraintSet.TOP,
                    0
                )
                cSet.connect(
                    requireView().findViewById<TextView>(R.id.tvPaymentBy).getId(),
                    ConstraintSet.BOTTOM,
                    requireView().findViewById<ImageView>(R.id.ivCallDriver).getId(),
                    ConstraintSet.BOTTOM
                )
                cSet.connect(
                    requireView().findViewById<View>(R.id.viewSepCancelRide).getId(),
                    ConstraintSet.TOP,
                    requireView().findViewById<ImageView>(R.id.ivCallDriver).getId(),
                    ConstraintSet.BOTTOM
                )
            }
        } else {
            // Outside the ride, the payment row sits 14dp under the drop separator and the
            // services label follows the payment separator. The promo name stretches to 24dp from
            // the parent's end, and the cancel separator stays under the call icon.
            cSet.connect(
                requireView().findViewById<TextView>(R.id.tvPaymentBy).getId(),
                ConstraintSet.TOP,
                requireView().findViewById<View>(R.id.viewSepDropLocation).getId(),
                ConstraintSet.BOTTOM,
                Utils.dpToPixels(requireContext(), 14f).toInt()
            )
            cSet.clear(requireView().findViewById<TextView>(R.id.tvPaymentBy).getId(), ConstraintSet.BOTTOM)
            cSet.connect(
                requireView().findViewById<TextView>(R.id.tvServicesAvailable).getId(),
                ConstraintSet.TOP,
                requireView().findViewById<View>(R.id.viewSepPaymentOption).getId(),
                ConstraintSet.BOTTOM
            )
            cSet.connect(
                requireView().findViewById<TextView>(R.id.textViewInRidePromoName).getId(),
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                Utils.dpToPixels(requireContext(), 24f).toInt()
            )
            cSet.connect(
                requireView().findViewById<View>(R.id.viewSepCancelRide).getId(),
                ConstraintSet.TOP,
                requireView().findViewById<ImageView>(R.id.ivCallDriver).getId(),
                ConstraintSet.BOTTOM
            )
        }
        cSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.clRoot))
        // Returns postDelayed's result, which is true when the runnable was queued. The payment
        // separator's visibility is set 200ms later, after the new constraints have been applied.
        return requireView().findViewById<View>(R.id.viewSepPaymentOption)
            .postDelayed({ restoreOptionVisibility(state) }, 200)
    }

    /**
     * Runs after the delay, so it checks isVisible first. The payment separator is hidden in
     * P_IN_RIDE and shown in every other mode.
     */
    private fun restoreOptionVisibility(state: PassengerScreenMode) {
        if (isVisible && requireView().findViewById<View>(R.id.viewSepPaymentOption) != null) {
            requireView().findViewById<View>(R.id.viewSepPaymentOption)
                .setVisibility((if (state == PassengerScreenMode.P_IN_RIDE) View.GONE else View.VISIBLE))
        }
    }

    /**
     * Confirming runs handlePayInRide, which checks the payment rules again, and the negative
     * button does nothing. driverInfo and amountToPay are force-unwrapped, so both must exist. The
     * message comes from the stored 'in_ride_payment_text', with a string resource as the default.
     */
    private fun showPaymentConfirmDialog() {
        val pBtn = View.OnClickListener { view -> onPaymentConfirmed(view) }
        val nBtn = View.OnClickListener { view -> noOp(view) }
        DialogPopup.showInRidePaymentDialog(
            getActivity(),
            pBtn,
            nBtn,
            Utils.formatCurrencyAmount(
                listener.autoData?.driverInfo?.currency,
                listener.autoData?.driverInfo?.amountToPay!!
            ),
            Prefs.with(getActivity())
                .getString(
                    "in_ride_payment_text",
                    getActivity()?.getString(R.string.home_screen_alert_def_val_in_ride_payment_alert)
                )
        )
    }

    private fun onPaymentConfirmed(view: View) {
        handlePayInRide()
    }

    /**
     * Turns the arrow to 180° when the sheet is expanded and back to 0° when collapsed. Dragging,
     * settling and other states leave the rotation as it is.
     */
    fun updatePullArrow(sheetState: Int) {
        when (sheetState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                requireView().findViewById<ImageView>(R.id.ivPullArrow).setRotation(180f)
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                requireView().findViewById<ImageView>(R.id.ivPullArrow).setRotation(0f)
            }
        }
    }

    /**
     * Creates a new options dialog on every call and stores it so dismissDialogs can close it.
     */
    fun showCancellationOptions() {
        cancellationOptionsDialog = CancellationOptionsDialog.newInstance()
        if (cancellationOptionsDialog != null) {
            cancellationOptionsDialog!!.show(
                childFragmentManager.beginTransaction(),
                CancellationOptionsDialog::class.java.name
            )
        }
    }

    /**
     * Touching driverTipInteractor creates it if it does not exist yet. The click is skipped when
     * the interactor has no tipButton.
     */
    fun triggerTipClick() {
        val tipBtn = driverTipInteractor.tipButton
        tipBtn?.performClick()
    }

    /**
     * Redraws the whole panel from the listener's current mode, autoData and driverInfo, and
     * changes nothing if either object is null. It needs the view to exist. Later steps depend on
     * earlier ones: applyRideConstraints needs the promo name's visibility, and the peek height
     * needs the tip button's visibility.
     */
    fun updateRideDetails() {
        val state = listener.passengerScreenMode
        val data = listener.autoData
        if (data != null) {
            val engagementFormData = listener.driverInfo
            if (engagementFormData != null) {
                // A promo equal to the 'no promo code applied' string, compared ignoring case,
                // hides and clears the promo row.
                if (!getString(R.string.home_screen_tv_no_promo_code_applied).equals(
                        engagementFormData.promoName,
                        ignoreCase = true
                    )
                ) {
                    requireView().findViewById<TextView>(R.id.textViewInRidePromoName).setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.textViewInRidePromoName).setText(engagementFormData.promoName)
                } else {
                    requireView().findViewById<TextView>(R.id.textViewInRidePromoName).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.textViewInRidePromoName).setText("")
                }
                // Rewrites an http image URL on that graph host to https and stores the result
                // back into driverInfo before loading it.
                val driverImage = engagementFormData.image.replace(
                    "http://graph.facebook",
                    "https://graph.facebook",
                    false
                )
                engagementFormData.image = driverImage
                if (!TextUtils.isEmpty(engagementFormData.image)) {
                    Picasso.with(requireContext()).load(engagementFormData.image).placeholder(
                        R.drawable.ic_driver_placeholder
                    ).transform(CircleTransform())
                        .resize(
                            Utils.dpToPx(requireContext(), 65),
                            Utils.dpToPx(requireContext(), 65)
                        ).centerCrop().into(requireView().findViewById<ImageView>(R.id.imageViewInRideDriver))
                }
                val spannedDriverName = SpannableStringBuilder(engagementFormData.name)
                spannedDriverName.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    spannedDriverName.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<TextView>(R.id.textViewInRideDriverName).setText(spannedDriverName)
                // A rating that does not parse as a number throws and is swallowed, leaving only
                // the bold name. A rating of 4.56 becomes the name, a space, a star image span and
                // '4.6' at 90% size. A rating of 0 or less adds nothing.
                try {
                    val userRating = engagementFormData.rating.toDouble()
                    if (userRating > 0.0) {
                        requireView().findViewById<TextView>(R.id.textViewInRideDriverName).append(" ")
                        val imageSpan = SpannableStringBuilder(" ")
                        imageSpan.setSpan(
                            ImageSpan(
                                requireContext(), R.drawable.ic_star_yellow, ImageSpan.ALIGN_BASELINE
                            ),
                            0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        requireView().findViewById<TextView>(R.id.textViewInRideDriverName).append(imageSpan)
                        val spannedUserRating =
                            SpannableStringBuilder("" + decimalFormat1DigitAD.format(userRating))
                        spannedUserRating.setSpan(
                            RelativeSizeSpan(0.9f), 0, spannedUserRating.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        requireView().findViewById<TextView>(R.id.textViewInRideDriverName).append(spannedUserRating)
                    }
                } catch (e: Exception) {
                }
                // The OTP shows only before the ride starts (REQUEST_FINAL or DRIVER_ARRIVED), and
                // only when the stored 'ride_otp_enabled' is 1.
                if (PassengerScreenMode.P_REQUEST_FINAL == state || PassengerScreenMode.P_DRIVER_ARRIVED == state) {
                    if (Prefs.with(requireContext())
                            .getInt("ride_otp_enabled", 0) == 1
                    ) {
                        // The OTP is the last four digits of the engagement id, zero-padded and spaced out
                        var rideOTPSourceString = Data.autoData.getcEngagementId()
                        // Reads the global Data.autoData, not the listener's copy. For example, id
                        // '57' is padded to '0057' and shown as '0 0 5 7', while id '123456' keeps
                        // '3456' and shows '3 4 5 6'.
                        if (rideOTPSourceString!!.length < 4) {
                            val diff = 4 - rideOTPSourceString.length
                            for (i in 0 until diff) {
                                rideOTPSourceString = "0$rideOTPSourceString"
                            }
                        }
                        rideOTPSourceString = rideOTPSourceString.substring(rideOTPSourceString.length - 4)
                        val builder = StringBuilder()
                        for (c in rideOTPSourceString.toCharArray()) {
                            if (builder.isNotEmpty()) builder.append(' ')
                            builder.append(c)
                        }
                        requireView().findViewById<TextView>(R.id.textViewRideOtp).setVisibility(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.textViewRideOtp).setText(
                            getString(
                                R.string.home_screen_tv_ride_otp_format,
                                builder.toString()
                            )
                        )
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewRideOtp).setVisibility(View.GONE)
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.textViewRideOtp).setVisibility(View.GONE)
                }
                requireView().findViewById<TextView>(R.id.textViewInRideDriverCarNumber).setText(engagementFormData.carNumber)
                requireView().findViewById<TextView>(R.id.tvVehicleName).setText(engagementFormData.vehicleTypeName)
                // REQUEST_FINAL and DRIVER_ARRIVED each get their own state text; every other mode
                // shows 'ride in progress'.
                when (state) {
                    PassengerScreenMode.P_REQUEST_FINAL -> {
                        requireView().findViewById<TextView>(R.id.textViewInRideState)
                            .setText(R.string.home_screen_tv_booking_confirmed)
                    }
                    PassengerScreenMode.P_DRIVER_ARRIVED -> {
                        requireView().findViewById<TextView>(R.id.textViewInRideState)
                            .setText(R.string.home_screen_tv_driver_has_arrived)
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.textViewInRideState)
                            .setText(R.string.home_screen_tv_ride_in_progress)
                    }
                }
                // Any factor other than exactly 1.0 is written with '#.##' followed by an 'x', so
                // 1.25 gives '1.25x'.
                if (data.estimatedTime > 1.0 || data.estimatedTime < 1.0) {
                    requireView().findViewById<Group>(R.id.groupRideSurge).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.textViewInRideFareFactor)
                        .setText(decimalFormat.format(data.estimatedTime) + "x")
                } else {
                    requireView().findViewById<Group>(R.id.groupRideSurge).setVisibility(View.GONE)
                }
                if (!TextUtils.isEmpty(engagementFormData.vehicleImage)) {
                    Picasso.with(requireContext()).load(engagementFormData.vehicleImage).placeholder(
                        R.drawable.ic_driver_placeholder
                    )
                        .transform(
                            RoundBorderTransform(
                                Utils.dpToPx(requireContext(), 5),
                                0
                            )
                        )
                        .resize(
                            Utils.dpToPx(requireContext(), 65),
                            Utils.dpToPx(requireContext(), 65)
                        ).centerCrop().into(requireView().findViewById<ImageView>(R.id.imageViewInRideVehicle))
                }
                requireView().findViewById<TextView>(R.id.tvVehicleModel).setText(engagementFormData.vehicleModel)
                // The vehicle group hides only when both the image URL and the model are empty.
                if (TextUtils.isEmpty(engagementFormData.vehicleImage) && TextUtils.isEmpty(
                        engagementFormData.vehicleModel
                    )
                ) {
                    requireView().findViewById<Group>(R.id.groupVehicleInfo).setVisibility(View.GONE)
                } else {
                    requireView().findViewById<Group>(R.id.groupVehicleInfo).setVisibility(View.VISIBLE)
                }
                // updatePaymentOption also redraws the pay-in-ride and tip views, which run again
                // further down.
                updatePaymentOption()
                updateDropLocation()
                // Cancel shows only before the ride starts, and only when
                // 'customer_cancel_ride_enabled' is 1; the value is 1 if it was never stored.
                if ((PassengerScreenMode.P_REQUEST_FINAL == state
                            || PassengerScreenMode.P_DRIVER_ARRIVED == state)
                    && Prefs.with(requireContext()).getInt("customer_cancel_ride_enabled", 1) == 1
                ) {
                    requireView().findViewById<TextView>(R.id.tvCancelRide).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<TextView>(R.id.tvCancelRide).setVisibility(View.GONE)
                }
                updatePayInRideVisibility(state)
                if (engagementFormData.poolRide == 1) {
                    requireView().findViewById<Group>(R.id.groupPoolRide).setVisibility(View.VISIBLE)
                    showSharedRiders(engagementFormData.poolRideStatusString, engagementFormData.fellowRiders)
                } else {
                    requireView().findViewById<Group>(R.id.groupPoolRide).setVisibility(View.GONE)
                }
                updateTipViews(state)
                // Invites show in P_IN_RIDE when either free-rides menu tag is on and at least one
                // of pickupNote or dropNote is set. The text is cleared first. Then pickupNote is
                // appended in bold theme colour, followed by a space and dropNote in plain text.
                if (state == PassengerScreenMode.P_IN_RIDE && (Data.isMenuTagEnabled(
                        MenuInfoTags.FREE_RIDES
                    )
                            || Data.isMenuTagEnabled((MenuInfoTags.FREE_RIDES_NEW))) && (!TextUtils.isEmpty(
                        data.pickupNote
                    ) || !TextUtils.isEmpty(data.dropNote))
                ) {
                    requireView().findViewById<Group>(R.id.groupSendInvites).setVisibility(View.VISIBLE)
                    requireView().findViewById<AppCompatTextView>(R.id.textViewSendInvites).setText("")
                    if (!TextUtils.isEmpty(data.pickupNote)) {
                        val pickupNote = SpannableStringBuilder(data.pickupNote)
                        pickupNote.setSpan(
                            StyleSpan(Typeface.BOLD),
                            0,
                            pickupNote.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        pickupNote.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.theme_color
                                )
                            ),
                            0, pickupNote.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        requireView().findViewById<AppCompatTextView>(R.id.textViewSendInvites)
                            .append(pickupNote)
                    }
                    if (!TextUtils.isEmpty(data.dropNote)) {
                        requireView().findViewById<AppCompatTextView>(R.id.textViewSendInvites).append(" ")
                        requireView().findViewById<AppCompatTextView>(R.id.textViewSendInvites).append(data.dropNote)
                    }
                } else {
                    requireView().findViewById<Group>(R.id.groupSendInvites).setVisibility(View.GONE)
                }
                updateChatCount()
                requireView().findViewById<TextView>(R.id.tvRideIdValue).setText(
                    getString(R.string.home_screen_tv_ride_id) + " "
                            + data.getcEngagementId()
                )
                // The ETA text is autoData.statusText during the ride and driverInfo.eta before
                // it.
                updateEtaText(state,
                    if (state == PassengerScreenMode.P_IN_RIDE) {
                        data.statusText
                    } else {
                        engagementFormData.eta
                    })
                // Reads the tip button state that updateTipViews set above: the peek height is
                // 195dp with the button and 145dp without it. Bottom padding is always 120dp.
                if (requireView().findViewById<Button>(R.id.buttonTipDriver).getVisibility() == View.VISIBLE) {
                    listener.setPeekHeight(Utils.dpToPixels(requireContext(), 195f).toInt())
                } else {
                    listener.setPeekHeight(Utils.dpToPixels(requireContext(), 145f).toInt())
                }
                listener.setBottomPadding(Utils.dpToPixels(requireContext(), 120f).toInt())
                // The chat icon shows only before the ride and only with chatEnabled 1. Otherwise
                // the icon and the unread badge are both hidden, overriding what updateChatCount
                // set above.
                if (engagementFormData.chatEnabled == 1 && state != PassengerScreenMode.P_IN_RIDE) {
                    requireView().findViewById<ImageView>(R.id.ivChatDriver).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<ImageView>(R.id.ivChatDriver).setVisibility(View.GONE)
                    requireView().findViewById<TextView>(R.id.tvChatCount).setVisibility(View.GONE)
                }
                // Runs once the promo visibility is final. Service tags and the split-fare group
                // are refreshed after it.
                applyRideConstraints(state)
                updateServicesTags()
                updateSplitFareVisibility()
            }
        }
    }

    /**
     * With no drop point, clears the row and dropLocationName and offers 'Add', whatever
     * canModifyDrop would say. With a point, refreshDropLocation fills the row, and the label
     * shows 'Modify' only if the host allows changes.
     */
    fun updateDropLocation() {
        val data = listener.autoData
        if (data != null) {
            if (data.currentLatLng == null) {
                requireView().findViewById<TextView>(R.id.tvDropLocationValue).setText("")
                dropLocationName = ""
                requireView().findViewById<TextView>(R.id.tvDropLocationModify).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tvDropLocationModify).setText(R.string.home_screen_tv_add)
                return
            }
            refreshDropLocation()
            if (!listener.canModifyDrop(data.driverInfo)) {
                requireView().findViewById<TextView>(R.id.tvDropLocationModify).setVisibility(View.GONE)
            } else {
                requireView().findViewById<TextView>(R.id.tvDropLocationModify).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tvDropLocationModify).setText(R.string.home_screen_tv_modify)
            }
        }
    }

    /**
     * Empty or null text clears the ETA. Otherwise REQUEST_FINAL turns text '5' into '<arriving
     * in> 5 <min>', and IN_RIDE builds the drop-off form the same way. DRIVER_ARRIVED shows a
     * fixed 'arrived' string and ignores the text. Other modes leave the view unchanged.
     */
    fun updateEtaText(mode: PassengerScreenMode, text: String?) {
        if (!TextUtils.isEmpty(text)) {
            when (mode) {
                PassengerScreenMode.P_REQUEST_FINAL -> requireView().findViewById<TextView>(R.id.tvDriverEta).text =
                    getString(
                        R.string.home_screen_tv_arriving_in
                    ) + " " + text + " " + getString(
                        R.string.min
                    )
                PassengerScreenMode.P_DRIVER_ARRIVED -> requireView().findViewById<TextView>(R.id.tvDriverEta).text =
                    getString(
                        R.string.home_screen_tv_arrived
                    )
                PassengerScreenMode.P_IN_RIDE -> requireView().findViewById<TextView>(R.id.tvDriverEta).text =
                    getString(
                        R.string.home_screen_tv_drop_off_in
                    ) + " " + text + " " + getString(
                        R.string.min
                    )
                else -> {
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvDriverEta).text = ""
        }
    }

    /**
     * The icon and colour come from the app's payment helper for driverInfo.paymentMethod. A
     * corporate ride then overrides both the text and the icon, cash uses the cash label, and any
     * other method uses the helper's name.
     */
    fun updatePaymentOption() {
        val engagementFormData = listener.driverInfo
        if (engagementFormData != null) {
            requireView().findViewById<ImageView>(R.id.imageViewIRPaymentOption)
                .setImageResource(
                    MyApplication.getInstance().paymentOptionHelper.getPaymentOptionIcon(engagementFormData.paymentMethod)
                )
            requireView().findViewById<TextView>(R.id.textViewIRPaymentOptionValue).setTextColor(
                MyApplication.getInstance().paymentOptionHelper.getPaymentOptionColor(engagementFormData.paymentMethod)
            )
            if (engagementFormData.corporateRide == 1) {
                requireView().findViewById<TextView>(R.id.textViewIRPaymentOptionValue)
                    .setText(R.string.home_screen_tv_corporate)
                requireView().findViewById<ImageView>(R.id.imageViewIRPaymentOption)
                    .setImageResource(R.drawable.ic_corporate)
            } else if (PaymentOption.CASH.getOrdinal() == engagementFormData.paymentMethod) {
                requireView().findViewById<TextView>(R.id.textViewIRPaymentOptionValue)
                    .setText(R.string.home_screen_tv_cash)
            } else {
                requireView().findViewById<TextView>(R.id.textViewIRPaymentOptionValue).setText(
                    MyApplication.getInstance().paymentOptionHelper.getPaymentOptionName(
                        engagementFormData.paymentMethod,
                        requireContext()
                    )
                )
            }
            // Cash with 'show_in_ride_payment_option' not equal to 1 hides the icon and the label.
            // Otherwise, if the ride_end_direct_show_online_payment_screen flag is true, only the
            // label is made visible and the icon keeps its previous visibility. If the flag is
            // false, both are shown.
            if (PaymentOption.CASH.getOrdinal() == engagementFormData.paymentMethod && Prefs.with(
                    requireContext()
                )
                    .getInt(
                        "show_in_ride_payment_option",
                        1
                    ) != 1
            ) {
                requireView().findViewById<ImageView>(R.id.imageViewIRPaymentOption).setVisibility(View.GONE)
                requireView().findViewById<TextView>(R.id.textViewIRPaymentOptionValue).setVisibility(View.GONE)
            } else if (getActivity()?.resources?.getBoolean(R.bool.ride_end_direct_show_online_payment_screen) == true) {
                requireView().findViewById<TextView>(R.id.textViewIRPaymentOptionValue).setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<ImageView>(R.id.imageViewIRPaymentOption).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.textViewIRPaymentOptionValue).setVisibility(View.VISIBLE)
            }
        }
        // These two redraws run even when driverInfo is null.
        updatePayInRideVisibility(listener.passengerScreenMode)
        updateTipViews(listener.passengerScreenMode)
    }

    /**
     * An empty message1 falls back to the 'sharing your ride with' string, and the first rider's
     * name is appended right after it. For example, ['A','B','C'] appends 'A and 2 others.',
     * ['A','B'] appends 'A and 1 other.', and ['A'] appends just 'A'. A null or empty list appends
     * nothing.
     */
    fun showSharedRiders(message1: String, userArrayList: ArrayList<String>?) {
        var textL = message1
        if (textL.equals("", ignoreCase = true)) {
            textL = resources.getString(R.string.home_screen_tv_sharing_your_ride_with)
        }
        val builder = StringBuilder()
        builder.append(textL)
        if (userArrayList != null) {
            if (userArrayList.size > 0) {
                builder.append(userArrayList[0])
            }
            if (userArrayList.size > 1) {
                if (userArrayList.size == 2) {
                    builder.append(" and " + (userArrayList.size - 1) + " other.")
                } else {
                    builder.append(" and " + (userArrayList.size - 1) + " others.")
                }
            }
        }
        // The text is set through runOnUiThread, so this method can be called from a background
        // thread.
        requireActivity().runOnUiThread { setFellowRiderText(builder) }
    }

    /**
     * Reads vehicle services from the global Data.autoData. A tag is made for each service with
     * status 1 and a non-null name, prefixed by the bullet string and a space. The group shows
     * only if at least one tag was made. A null autoData or a null or empty list hides the group.
     */
    fun updateServicesTags() {
        val tags = ArrayList<Tag>()
        if (Data.autoData != null) {
            val vehicleServices = Data.autoData.vehicleServices

            if (vehicleServices != null && !vehicleServices.isEmpty()) {
                val size = vehicleServices.size
                var visible = false
                for (i in 0 until size) {
                    val status = vehicleServices[i].status
                    if (status != null && status == 1 && vehicleServices[i].name != null) {
                        val tag = Tag(getString(R.string.home_screen_tv_bullet_spaces) + " " + vehicleServices[i].name!!)
                        tag.setTextSize(10f)
                        tag.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color))
                        tag.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                        tags.add(tag)
                        visible = true
                    }
                }
                // Called even when no service produced a tag.
                requireView().findViewById<TagView>(R.id.tgServices).addTags(tags)
                requireView().findViewById<TextView>(R.id.tvServicesAvailable)
                    .setTypeface(Fonts.defaultFont(requireContext()))
                if (visible) {
                    requireView().findViewById<Group>(R.id.groupServices).setVisibility(View.VISIBLE)
                } else {
                    requireView().findViewById<Group>(R.id.groupServices).setVisibility(View.GONE)
                }
            } else {
                requireView().findViewById<Group>(R.id.groupServices).setVisibility(View.GONE)
            }
        } else {
            requireView().findViewById<Group>(R.id.groupServices).setVisibility(View.GONE)
        }
    }

    // Dismisses the cancellation dialogs
    fun dismissDialogs() {
        // Either reference is null if that dialog was never shown, and a null one is skipped.
        cancellationOptionsDialog?.dismiss()
        cancellationChargesDialog?.dismiss()
    }

    // Shows the chosen drop location and sends it to the server
    fun updateDropLocationResult(searchResult: SearchResult, poolFareId: Int) {
        // The row updates at once, before the server answers. dropLocationName takes the same
        // name, so later refreshes keep showing it.
        requireView().findViewById<TextView>(R.id.tvDropLocationValue).setText(searchResult.getNameForText(requireContext()))
        dropLocationName = searchResult.getNameForText(requireContext())
        addDropLocation(searchResult, poolFareId)
    }

    fun resetTipInteractor() {
        // Creates the interactor first if it was never used, then resets it.
        driverTipInteractor.reset()
    }

    /**
     * Used as the negative action of the payment confirmation dialog.
     */
    private fun noOp(view: View) {
        // nothing
    }
}

/*
 * Shows the screen a rider sees after a trip ends: driver details, fare and amount due, online,
 * M-Pesa, Telr and UPI payment buttons, an optional driver-tip step and a star rating with badges
 * and reasons that is posted to the server. Ride data comes only from the host through
 * InteractionListener, which onAttach requires. onViewCreated starts the threshold timer, wires
 * listeners and adapters, then calls bindRideEndData, which sets onlinePaymentVisible before the
 * payment buttons read it. The payment window's remaining minutes and deadline live in Prefs,
 * rewritten on each tick of the inner CustomCountDownTimer. Results from the UPI app and the Telr
 * gateway return through onActivityResult.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.mimevo.analytics.GAUtils
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import com.mimevo.utils.RatingBarMenuFeedback
import com.squareup.picasso.CircleTransform
import com.squareup.picasso.Picasso
import com.squareup.picasso.RoundBorderTransform

import kotlin.math.abs
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.R
import product.clicklabs.jugnoo.adapters.BadgesAdapter
import product.clicklabs.jugnoo.adapters.FeedbackReasonsAdapter
import product.clicklabs.jugnoo.base.BaseFragment
import product.clicklabs.jugnoo.config.Config
import product.clicklabs.jugnoo.datastructure.AutoData
import product.clicklabs.jugnoo.datastructure.DriverInfo
import product.clicklabs.jugnoo.datastructure.EndRideData
import product.clicklabs.jugnoo.datastructure.PaymentOption
import product.clicklabs.jugnoo.home.HomeActivity
import product.clicklabs.jugnoo.home.LogUpiResponse
import product.clicklabs.jugnoo.promotion.models.Promo
import product.clicklabs.jugnoo.retrofit.model.PaymentResponse
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.utils.ASSL
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.NonScrollGridView
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.clicklabs.jugnoo.wallet.TelrPaymentGateway
import product.clicklabs.jugnoo.widgets.CenterZoomLinearLayoutManager
import product.clicklabs.jugnoo.widgets.PrefixedEditText

/**
 * Post-ride feedback and payment fragment; implements BadgesAdapter.BadgesClickListener so the
 * badge carousel can report selection counts, edit-text visibility and taps back to it.
 */
@SuppressLint("ClickableViewAccessibility")
class RideEndFeedbackFragment : BaseFragment(), BadgesAdapter.BadgesClickListener {
    /**
     * Assigned in onAttach; every data read goes through it, so touching it before attach throws
     * an uninitialized-property error.
     */
    private lateinit var listener: InteractionListener
    private val tag = RideEndFeedbackFragment::class.java.simpleName
    /**
     * Net number of mandatory reasons currently selected, kept by onMandatorySelectionChanged;
     * while above 0 the Done button refuses an empty feedback text.
     */
    private var feedbackCount = 0
    /**
     * Same running count for image badges, kept by onSelectionChanged and checked the same way by
     * the Done button.
     */
    private var badgeCount = 0
    private var badgesAdapter: BadgesAdapter? = null
    private var reasonsAdapter: FeedbackReasonsAdapter? = null
    /**
     * 56dp converted to pixels on first read, which needs an attached context; read through
     * badgeSize when loading the badge previews.
     */
    private val badgeSizeLazy: Int by lazy { Utils.dpToPx(requireContext(), 56f) }

    /**
     * Uses requireView, so it throws once the view is destroyed; delayed callbacks in this class
     * check view != null before calling it.
     */
    private fun <T : View> findViewById(id: Int): T = requireView().findViewById<T>(id)

    /**
     * Appends str in bold at 1.2x size after whatever text tv already holds; callers first set a
     * label such as "To pay " and then append the formatted amount.
     */
    private fun appendStyledText(tv: TextView, str: String) {
        val spannableString = SpannableStringBuilder(str)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(RelativeSizeSpan(1.2f), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.append(spannableString)
    }

    /**
     * Only the inner CustomCountDownTimer started by checkPaymentThreshold is stored here; it is
     * cancelled and cleared in onDestroy and in its own onFinish.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * The payment-in-process dialog; set when shown and cleared only when
     * dismissPaymentProcessingDialog finds it showing.
     */
    private var dialog: Dialog? = null

    /**
     * Runs on the main dispatcher and returns early if a dialog is already showing, so repeated
     * threshold checks never stack dialogs; the dialog fills the window and cannot be cancelled by
     * the user.
     */
    private fun showPaymentInProcessDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            if (dialog?.isShowing == true) return@launch
            dialog = Dialog(requireContext(), R.style.CustomDialogTheme)
            dialog!!.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
            dialog!!.setContentView(R.layout.dialog_payment_in_process)
            ASSL(activity, dialog!!.findViewById<ViewGroup>(R.id.rv), 1134, 720, true)
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog!!.setCancelable(false)
            dialog!!.show()
        }
    }

    /**
     * Clears the reference only when the dialog is showing; a dialog that exists but is hidden
     * stays referenced.
     */
    fun dismissPaymentProcessingDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                dialog = null
            }
        }
    }

    /**
     * Converts the "ride_end_payment_threshold_time" pref from minutes to milliseconds; the
     * default -1 becomes -60000 and skips the timer. Example: pref 5 gives 300000 ms. Runs only
     * for flow type 1 with the direct-online-payment flag set.
     */
    private fun startThresholdTimer() {
        var mMillisInFuture: Long = Prefs.with(activity).getInt("ride_end_payment_threshold_time", -1).toLong()
        mMillisInFuture *= 1000 * 60

        if (mMillisInFuture > 0
            && resources.getBoolean(R.bool.ride_end_direct_show_online_payment_screen)
            && Data.getFlowType() == 1) {
            try {
                if (Data.autoData!!.endRideData != null && Data.autoData!!.endRideData.getRideEndTime() != null
                    && Data.autoData!!.endRideData.getRideEndTime().isNotEmpty()) {
                    // The ride end time is a UTC string; it is converted to local time and then to
                    // epoch milliseconds.
                    val rideEndTimeStamp = DateOperations.getMilliseconds(DateOperations.utcToLocal(Data.autoData!!.endRideData.getRideEndTime()))
                    var millisToPay = rideEndTimeStamp + mMillisInFuture
                    // Remaining time is the deadline minus now. Example: ride ended 2 minutes ago
                    // with a 5 minute threshold gives about 180000 ms left. A past deadline yields
                    // 0.
                    if (millisToPay > 0L && rideEndTimeStamp > 0L && System.currentTimeMillis() < millisToPay) {
                        millisToPay -= System.currentTimeMillis()
                    } else {
                        millisToPay = 0L
                    }
                    if (Data.autoData!!.endRideData != null && Data.autoData!!.endRideData.getRideEndTime() != null) {
                        // Only a positive remainder replaces the duration; when the deadline has
                        // passed the timer still runs for the full threshold.
                        if (millisToPay > 0) {
                            mMillisInFuture = millisToPay
                        }
                    }
                }
                // Dismisses the payment-in-process dialog once the threshold has passed
                val countDownTimer = product.clicklabs.jugnoo.utils.CustomCountDownTimer(mMillisInFuture, 5,
                    object : product.clicklabs.jugnoo.utils.CustomCountDownTimer.DownTimerOperation {
                        // No countdown text is shown here; only the finish callback matters.
                        override fun updateTimerText(text: String, width: Double) {
                        }

                        override fun onTimerFinish() {
                            // When the window closes the in-process dialog is dismissed.
                            dismissPaymentProcessingDialog()
                        }
                    })
                // This timer is a local object, not the countDownTimer field, so onDestroy does
                // not cancel it.
                countDownTimer.start()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts true; cleared by checkPaymentThreshold and CustomCountDownTimer.onFinish, and read by
     * updatePaymentButtons to show or hide the online pay button.
     */
    private var onlinePaymentVisible = true
    /**
     * Last tip payment-option sheet shown, kept so openPaymentSheetDismiss can close it.
     */
    private var paymentOptionDialog: PaymentOptionDialog? = null
    /**
     * Sets onlinePaymentVisible from two windows after the ride end: the customer threshold
     * (customer pref) and the overall threshold (minutes pref). Example: overall 10 min, customer
     * 3 min, unpaid ride ended 5 minutes ago: 5 < 10 and now is past end+3, so online pay is
     * hidden and the in-process dialog shows while HomeActivity.paymentInProcess is true. Without
     * flow type 1, the flag or an end time, only the stored countdown pref decides.
     */
    private fun checkPaymentThreshold() {
        // Int arithmetic from minutes to milliseconds; the default -1 gives a negative value that
        // matches neither later branch.
        val mMillisInFuture = Prefs.with(activity).getInt("ride_end_payment_threshold_time", -1) * 1000 * 60

        if ((Data.autoData!!.endRideData != null && Data.autoData!!.endRideData.getRideEndTime() != null
                    && Data.autoData!!.endRideData.getRideEndTime().isNotEmpty()) &&
            resources.getBoolean(R.bool.ride_end_direct_show_online_payment_screen) &&
            Data.getFlowType() == 1) {
            val rideEndTimeStamp = DateOperations.getMilliseconds(DateOperations.utcToLocal(Data.autoData!!.endRideData.getRideEndTime()))
            val millisToPay = rideEndTimeStamp + getCustomerThresholdMillis()
            // A paid ride (status above 0) past the customer deadline hides online payment.
            if (millisToPay > 0L && rideEndTimeStamp > 0L && System.currentTimeMillis() > millisToPay
                && Data.autoData!!.endRideData.getPaymentStatus() > 0) {
                onlinePaymentVisible = false
            }

            // Unpaid ride: inside the overall window it depends on the customer deadline; outside
            // it online payment is hidden for good.
            if (Data.autoData!!.endRideData.getPaymentStatus() <= 0) {
                if (System.currentTimeMillis() - rideEndTimeStamp < mMillisInFuture) {

                    if (System.currentTimeMillis() > millisToPay) {
                        onlinePaymentVisible = false
                        if (HomeActivity.paymentInProcess) {
                            showPaymentInProcessDialog()
                        } else {
                            dismissPaymentProcessingDialog()
                        }
                    } else {
                        onlinePaymentVisible = true
                    }

                } else {
                    // After the overall window the dialog is dismissed only when no payment is
                    // running.
                    if (!HomeActivity.paymentInProcess) {
                        dismissPaymentProcessingDialog()
                    }
                    onlinePaymentVisible = false
                }
            }
        } else {
            // A stored 0 means an earlier countdown already finished.
            if (mMillisInFuture == 0) {
                onlinePaymentVisible = false
            } else if (mMillisInFuture > 0) {

                // Deadline written by CustomCountDownTimer.onTick; if it was never written the
                // default 0 is already past, so the else branch zeroes the pref and hides online
                // payment.
                val finishTime = Prefs.with(activity).getLong("ride_end_payment_threshold_time_milliseconds", 0)

                if (System.currentTimeMillis() < finishTime) {
                    if (countDownTimer == null) {
                        // This is the inner CustomCountDownTimer, ticking every 500 ms for the
                        // stored minutes, not the remaining time to the saved deadline; the null
                        // check keeps a rebind from starting a second one.
                        countDownTimer = CustomCountDownTimer(mMillisInFuture.toLong(), 500)
                        countDownTimer!!.start()
                    }
                } else {
                    Prefs.with(activity).saveInt("ride_end_payment_threshold_time", 0)
                    onlinePaymentVisible = false

                }
            }
        }
    }

    /**
     * After the UPI app's response is logged, the payment flow starts for the engagement id
     * returned by the logger, with no promo.
     */
    private val upiCallback = object : LogUpiResponse.LogUpiCallback {
        override fun onResponseLogged(engagementId: String) {
            listener.startPayment(requireActivity(), engagementId, null)
        }
    }

    /**
     * Current tip choice, set by a preset circle (from its Double tag) or parsed from the custom
     * field; 0 means none and blocks the pay-tip button.
     */
    private var tipAmount = 0.0
    /**
     * Kept so updateTipSelection can detach it while clearing the custom field, which would
     * otherwise reset tipAmount to 0.
     */
    private var tipTextWatcher: TextWatcher? = null

    private var driverTipInteractor: DriverTipInteractor? = null

    /**
     * Creates the tip interactor once and reuses it; setupTipSection drops it when tipping is off.
     * After a tip is paid the payment flow starts with autoData's engagement id; a failed tip does
     * nothing.
     */
    private fun getTipInteractor(): DriverTipInteractor {
        if (driverTipInteractor == null) {
            driverTipInteractor = DriverTipInteractor(requireActivity(), object : DriverTipInteractor.Callback {
                override fun onTipFailed() = Unit
                override fun onTipPaid(amount: Double?, engagementId: String) {
                    val data = listener.getAutoData()
                    if (data != null) {
                        listener.startPayment(requireActivity(), data.getcEngagementId(), null)
                    }
                }
            })
        }
        return driverTipInteractor!!
    }

    /**
     * Customer threshold pref is stored in minutes as a Long; default 0 puts the customer deadline
     * at the ride end time.
     */
    private fun getCustomerThresholdMillis(): Long =
            Prefs.with(requireActivity()).getLong("ride_end_payment_threshold_time_customer", 0) * 1000 * 60

    /**
     * Multiplying by 1000L makes the minutes-to-milliseconds product a Long.
     */
    private fun getThresholdMillis() = Prefs.with(requireActivity()).getInt("ride_end_payment_threshold_time", 0) * 1000L * 60

    /**
     * Shows the selected payment option, except when flow type 1, the flag is set, the overall
     * deadline has passed and payment status is not 1; then it shows cash, which also hides the
     * online button. Example: card payment, ride ended 20 minutes ago, 15 minute threshold, not
     * paid: shown as cash.
     */
    private fun showPaymentMode(paymentOption: Int) {
        val rideEndTimeStamp = DateOperations.getMilliseconds(DateOperations.utcToLocal(Data.autoData!!.endRideData.getRideEndTime()))
        val millisToPay = rideEndTimeStamp + getThresholdMillis()
        if (!(Data.getFlowType() == 1 &&
                resources.getBoolean(R.bool.ride_end_direct_show_online_payment_screen)
                && millisToPay > 0L && rideEndTimeStamp > 0L && System.currentTimeMillis() > millisToPay
                && Data.autoData!!.endRideData.getPaymentStatus() != 1)
        ) {
            showPaidVia(paymentOption)
        } else {
            showPaidVia(PaymentOption.CASH.getOrdinal())
        }
    }

    /**
     * Posts the engagement id and the preferred mode as its ordinal string to
     * INITIATE_RIDE_END_PAYMENT and shows the server's message on success; errors add nothing
     * here.
     */
    private fun initiatePayment(engagementId: String, paymentOption: Int) {

        val params = HashMap<String, String>()
        params["engagement_id"] = engagementId
        params["preferred_payment_mode"] = paymentOption.toString()
        ApiCommon<PaymentResponse>(requireActivity())
            .execute(params, ApiName.INITIATE_RIDE_END_PAYMENT, object : APICommonCallback<PaymentResponse>() {
                override fun onSuccess(t: PaymentResponse, message: String, flag: Int) {
                    DialogPopup.alertPopup(requireActivity(), "", message)
                }

                override fun onError(t: PaymentResponse, message: String, flag: Int): Boolean = false
            })

    }

    /**
     * Resets all three preset circles, then highlights the first whose Double tag equals
     * tipAmount; a custom amount matching no preset leaves all plain. Tags must already be set by
     * setupTipSection or the casts throw. With clearText, the custom field is emptied with the
     * watcher detached so tipAmount keeps the preset value.
     */
    private fun updateTipSelection(clearText: Boolean) {
        findViewById<TextView>(R.id.tvTipFirst).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color))
        findViewById<TextView>(R.id.tvTipSecond).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color))
        findViewById<TextView>(R.id.tvTipThird).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_color))
        findViewById<TextView>(R.id.tvTipFirst).setBackgroundResource(R.drawable.circle_white_grey_selector)
        findViewById<TextView>(R.id.tvTipSecond).setBackgroundResource(R.drawable.circle_white_grey_selector)
        findViewById<TextView>(R.id.tvTipThird).setBackgroundResource(R.drawable.circle_white_grey_selector)
        when (tipAmount) {
            findViewById<TextView>(R.id.tvTipFirst).tag as Double -> {
                findViewById<TextView>(R.id.tvTipFirst).setBackgroundResource(R.drawable.circle_theme)
                findViewById<TextView>(R.id.tvTipFirst).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }

            findViewById<TextView>(R.id.tvTipSecond).tag as Double -> {
                findViewById<TextView>(R.id.tvTipSecond).setBackgroundResource(R.drawable.circle_theme)
                findViewById<TextView>(R.id.tvTipSecond).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }

            findViewById<TextView>(R.id.tvTipThird).tag as Double -> {
                findViewById<TextView>(R.id.tvTipThird).setBackgroundResource(R.drawable.circle_theme)
                findViewById<TextView>(R.id.tvTipThird).setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            }
        }
        if (clearText) {
            findViewById<PrefixedEditText>(R.id.etTipOtherValue).clearFocus()
            findViewById<PrefixedEditText>(R.id.etTipOtherValue).removeTextChangedListener(tipTextWatcher)
            findViewById<PrefixedEditText>(R.id.etTipOtherValue).setText("")
            findViewById<PrefixedEditText>(R.id.etTipOtherValue).addTextChangedListener(tipTextWatcher)

            // Hides the keyboard after the field is cleared.
            scheduleFocusEditText()
        }
    }

    /**
     * Extras are keyed with the gateway class's simple name as prefix; request code 1001 is
     * matched in onActivityResult.
     */
    private fun startTelrPayment(engagementId: String) {
        val telrPaymentGateway = Intent(activity, TelrPaymentGateway::class.java)
        telrPaymentGateway.putExtra(TelrPaymentGateway::class.java.simpleName + "engagementId", engagementId)
        telrPaymentGateway.putExtra(TelrPaymentGateway::class.java.simpleName + "product", TelrPaymentGateway.ProductType.AUTOS)
        startActivityForResult(telrPaymentGateway, 1001)
    }

    /**
     * Fails fast when the host activity does not implement InteractionListener, because every data
     * read goes through it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        listener = context as? InteractionListener
            ?: throw IllegalStateException("context not implementing RideEndFeedbackFragment.InteractionListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Resize mode shrinks the window for the keyboard so the feedback and tip fields can be
        // scrolled into view.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return inflater.inflate(R.layout.fragment_ride_end_feedback, container, false)
    }

    /**
     * Cancelling first keeps a later onFinish from writing prefs and touching views of a destroyed
     * fragment.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        dismissPaymentProcessingDialog()
        super.onDestroy()
    }

    /**
     * Order matters: setupListeners installs tipTextWatcher and setupBadgesAndReasons creates the
     * adapters before bindRideEndData uses both through setupTipSection and reasonsAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listener.onFeedbackShown()

        startThresholdTimer()
        // Animates size changes as groups inside the root layout are shown or hidden.
        findViewById<ConstraintLayout>(R.id.constraintLayoutRoot).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        applyTypefaces()
        setupListeners()
        setupBadgesAndReasons()
        bindRideEndData()

        // Any typing clears a validation error set by the Done button.
        findViewById<EditText>(R.id.editTextFeedback).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                findViewById<EditText>(R.id.editTextFeedback).error = null
            }
        })

        // Drops a leftover tip; updateTipSelection runs only when the preset tags exist, since it
        // casts them to Double.
        if (tipAmount != 0.0) {
            tipAmount = 0.0
            if (findViewById<TextView>(R.id.tvTipFirst).tag != null) {
                updateTipSelection(true)
            }
        }
    }

    /**
     * Sets the "to pay" line and returns the online button's visibility. Online shows when toPay >
     * 0, the option is CASH, RAZOR_PAY, PAYTM_ALL_IN_ONE, TELR or MPESA, pay-online is enabled and
     * onlinePaymentVisible is true. Example: cash, toPay 150, enabled, visible gives VISIBLE.
     * Returns GONE with no end-ride data.
     */
    fun updatePaymentButtons(): Int {
        val data = listener.getEndRideData() ?: return View.GONE
        findViewById<TextView>(R.id.tvToPay).text = "${getString(R.string.ride_end_feedback_screen_tv_to_pay)} "
        appendStyledText(findViewById<TextView>(R.id.tvToPay), Utils.formatCurrencyValue(data.currency, data.toPay))

        val showOnlineButtons = if (data.toPay > 0 &&
            ((data.getPaymentOption() == PaymentOption.CASH.getOrdinal() || (data.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal() ||
                data.getPaymentOption() == PaymentOption.PAYTM_ALL_IN_ONE.getOrdinal() || data.getPaymentOption() == PaymentOption.TELR.getOrdinal() ||
                data.getPaymentOption() == PaymentOption.MPESA.getOrdinal())) &&
            data.getPayOnlineEnabled() == 1) && onlinePaymentVisible) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tvPayOnlineText).visibility = showOnlineButtons
        findViewById<Button>(R.id.tvPayOnlineIn).visibility = showOnlineButtons

        // UPI needs the pref on, a cash ride, an amount due and a driver UPI id; showing it also
        // forces the shared label visible.
        if (Prefs.with(requireContext()).getInt("pay_via_upi_enabled", 0) == 1 && data.getPaymentOption() == PaymentOption.CASH.getOrdinal() &&
            data.toPay > 0 && !TextUtils.isEmpty(data.driverUpiId)) {
            findViewById<Button>(R.id.tvPayPayViaUpi).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPayOnlineText).visibility = View.VISIBLE
        } else {
            findViewById<Button>(R.id.tvPayPayViaUpi).visibility = View.GONE
        }
        return showOnlineButtons
    }

    /**
     * Cash hides the online button and label; bindRideEndData calls updatePaymentButtons
     * afterwards, which can show them again.
     */
    fun showPaidVia(paymentOption: Int) {
        if (paymentOption == PaymentOption.CASH.getOrdinal()) {
            findViewById<Button>(R.id.tvPayOnlineIn).visibility = View.GONE
            findViewById<TextView>(R.id.tvPayOnlineText).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tvPaidVia).text = getString(R.string.ride_end_feedback_screen_tv_paid_via_final,
            MyApplication.getInstance().getPaymentHelper().getPaymentOptionName(paymentOption, requireContext()))
    }

    /**
     * Public so the host can rebind; it runs checkPaymentThreshold first because
     * updatePaymentButtons reads onlinePaymentVisible, then resets rating, badges, reasons and
     * feedback text to a fresh state.
     */
    fun bindRideEndData() {
        checkPaymentThreshold()

        val data = listener.getEndRideData()
        if (data == null) {
            return
        }

        val driverInfo = listener.getDriverInfo()
        if (driverInfo != null) {
            if (!TextUtils.isEmpty(driverInfo.image)) {
                Picasso.with(requireContext()).load(driverInfo.image)
                    .resize(Utils.dpToPx(requireContext(), 86f), Utils.dpToPx(requireContext(), 86f))
                    .centerCrop().transform(RoundBorderTransform(Utils.dpToPx(requireContext(), 10f), 0)).into(findViewById<ImageView>(R.id.ivDriverImage))
            }
            findViewById<TextView>(R.id.tvDriverName).text = driverInfo.name
            findViewById<TextView>(R.id.tvDriverCarNumber).text = driverInfo.carNumber
        }

        // Fare group shows by default; pref value 0 hides it.
        findViewById<Group>(R.id.groupTotalFareToPay).visibility =
            if (Prefs.with(requireContext()).getInt("show_fare_details_at_ride_end", 1) == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvTotalFare).text = "${getString(R.string.ride_end_feedback_screen_tv_total_fare_small_case)} "
        appendStyledText(findViewById<TextView>(R.id.tvTotalFare), Utils.formatCurrencyValue(data.currency, data.finalFare))
        showPaymentMode(data.getPaymentOption())

        // For RAZOR_PAY, PAYTM_ALL_IN_ONE and MPESA the online button is clicked automatically
        // when visible; posting delays the click until the button's queue runs, after this binding
        // finishes.
        if (updatePaymentButtons() == View.VISIBLE &&
            (data.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal() || data.getPaymentOption() == PaymentOption.PAYTM_ALL_IN_ONE.getOrdinal() ||
                data.getPaymentOption() == PaymentOption.MPESA.getOrdinal())) {
            findViewById<Button>(R.id.tvPayOnlineIn).post { performPayOnlineClick() }
        }

        // Rating returns to zero, so the Done button will ask for a score before submitting.
        findViewById<RatingBarMenuFeedback>(R.id.ratingBarFeedback).setScore(0f, false)
        findViewById<Group>(R.id.groupBadgesNormal).visibility = View.GONE
        findViewById<RecyclerView>(R.id.badgesScrollView).visibility = View.GONE
        findViewById<NonScrollGridView>(R.id.gridViewRSFeedbackReasons).visibility = View.GONE
        findViewById<EditText>(R.id.editTextFeedback).visibility = View.GONE
        scheduleFocusEditText()

        findViewById<EditText>(R.id.editTextFeedback).setText("")
        val autoData = listener.getAutoData()
        if (autoData != null) {

            // Clears every default reason's selected flag so a rebind starts unselected.
            for (i in 0 until autoData.feedbackReasons.size) {
                autoData.feedbackReasons[i].selected = false
            }

            reasonsAdapter?.setList(autoData.feedbackReasons)
        }

        setupTipSection()

        // With M-Pesa forced, the online button is relabelled with the M-Pesa display name.
        if (Prefs.with(requireContext()).getInt("force_mpesa_payment", 0) == 1) {
            findViewById<Button>(R.id.tvPayOnlineIn).text = getString(R.string.ride_end_feedback_screen_tv_pay_via_format,
                MyApplication.getInstance().getPaymentHelper().getMpesaDisplayName(requireContext()))
        }
    }

    private fun performPayOnlineClick() {
        findViewById<Button>(R.id.tvPayOnlineIn).performClick()
    }

    /**
     * Opens the payment-option sheet for the tip, starting from the ride's option, under a "_tip"
     * tag in the child fragment manager; nothing happens without end-ride data.
     */
    private fun showTipPaymentDialog() {
        listener.getEndRideData()?.let {
            paymentOptionDialog = PaymentOptionDialog.newInstance(
                it.getPaymentOption(),
                getString(R.string.ride_end_feedback_screen_tv_pay_for_tip_using)
            )
            paymentOptionDialog!!.show(childFragmentManager.beginTransaction(), PaymentOptionDialog::class.java.name + "_tip")
        }
    }

    /**
     * Despite the name, it hides the keyboard for the feedback field after
     * FOCUS_EDIT_TEXT_DELAY_MS; the view check skips the call if the view is gone by then.
     */
    private fun scheduleFocusEditText() {
        findViewById<EditText>(R.id.editTextFeedback).postDelayed({
            if (view != null) {
                Utils.hideKeyboard(requireActivity(), findViewById<EditText>(R.id.editTextFeedback))
            }
        }, FOCUS_EDIT_TEXT_DELAY_MS)
    }

    /**
     * b is the rounded star score from the Done button. driver_id is sent empty without driver
     * info. Badge ids are added only when the badge adapter exists and rating data is non-empty,
     * and feedback_reasons carries the same string as text_badge_ids. On success the host gets
     * onRatingSubmitted(b).
     */
    private fun submitFeedback(b: Int, feedbackStr: String, feedbackReasons: String) {
        val data = listener.getAutoData() ?: return
        val params = hashMapOf(
            "engagement_id" to data.getcEngagementId(),
            "driver_id" to (listener.getDriverInfo()?.driverId ?: ""),
            "given_rating" to b.toString(),
            "feedback" to feedbackStr
        )
        if (badgesAdapter != null && data.feedBackInfoRatingData != null && data.feedBackInfoRatingData.isNotEmpty()) {
            params["image_badge_ids"] = badgesAdapter?.getSelectedBadgeIds()
            params["text_badge_ids"] = feedbackReasons
        }
        params["feedback_reasons"] = feedbackReasons

        ApiCommon<SettleUserDebt>(requireActivity())
            .execute(params, ApiName.RATE_THE_DRIVER, object : APICommonCallback<SettleUserDebt>() {
                override fun onError(t: SettleUserDebt?, message: String?, flag: Int) = false

                override fun onSuccess(t: SettleUserDebt?, message: String?, flag: Int) {
                    listener.onRatingSubmitted(b)
                }
            })
    }

    /**
     * Closes the tip payment sheet if one was opened.
     */
    fun openPaymentSheetDismiss() {
        paymentOptionDialog?.dismiss()
    }

    /**
     * Asks the user to confirm the current payment option by its display name, then pays the
     * stored tipAmount with that option and the ride's engagement id; nothing happens without
     * end-ride data.
     */
    fun onPaymentModeUpdated() {
        val data = listener.getEndRideData() ?: return

        DialogPopup.alertPopupWithListener(requireActivity(), getString(R.string.ride_end_feedback_screen_alert_confirm_payment_via_card_ending_format,
            MyApplication.getInstance().getPaymentHelper().getPaymentOptionDisplayName(requireContext(), data.getPaymentOption())), {
            getTipInteractor().payTip(tipAmount, data.getPaymentOption(), listener.getEndRideData()?.engagementId)
        })
    }

    /**
     * Tipping needs all of: tip enabled, tip unpaid, the card-tip flag, tip amount 0.0 and
     * driver-tip enabled. Cash rides show the rating and store -1 as the tip amount, so later
     * calls take the else branch; other rides show the tip group instead of the rating.
     */
    private fun setupTipSection() {
        val data = listener.getAutoData() ?: return
        val endData = listener.getEndRideData() ?: return
        if (data.isTipEnabled() && endData.getTipPaymentStatus() == 0 &&
            resources.getBoolean(R.bool.end_ride_driver_tip_via_card_enabled) &&
            endData.getDriverTipAmount() == 0.0 && endData.getDriverTipEnabled() == 1) {
            if (endData.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
                findViewById<Group>(R.id.groupRating).visibility = View.VISIBLE
                findViewById<Group>(R.id.groupTip).visibility = View.GONE
                endData.setDriverTipAmount(-1.0)
            } else {
                findViewById<Group>(R.id.groupRating).visibility = View.GONE
                findViewById<Group>(R.id.groupTip).visibility = View.VISIBLE
            }

            // Defaults used when the pref is missing, has no comma, or fails to parse at some
            // entry.
            var tipOne = 10.0
            var tipTwo = 20.0
            var tipThird = 30.0
            try {
                // Parsed only if it contains a comma; "10,20," drops the trailing empty entry.
                // Example: "5,15" gives 5, 15 and the default 30; "5,x,20" stops at "x", leaving
                // 5, 20, 30; a single "25" leaves 10, 20, 30.
                val tipvalues = Prefs.with(requireContext()).getString("customer_tip_values", "10,20,30")
                if (tipvalues.contains(",")) {
                    val splitTipValues = tipvalues.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (splitTipValues.isNotEmpty()) {
                        tipOne = java.lang.Double.parseDouble(splitTipValues[0])
                    }
                    if (splitTipValues.size > 1) {
                        tipTwo = java.lang.Double.parseDouble(splitTipValues[1])
                    }
                    if (splitTipValues.size > 2) {
                        tipThird = java.lang.Double.parseDouble(splitTipValues[2])
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            findViewById<TextView>(R.id.tvTipFirst).text = Utils.formatCurrencyValue(endData.currency, tipOne)
            // The tag holds the Double read back by the click listeners and by updateTipSelection.
            findViewById<TextView>(R.id.tvTipFirst).tag = tipOne
            findViewById<TextView>(R.id.tvTipSecond).text = Utils.formatCurrencyValue(endData.currency, tipTwo)
            findViewById<TextView>(R.id.tvTipSecond).tag = tipTwo
            findViewById<TextView>(R.id.tvTipThird).text = Utils.formatCurrencyValue(endData.currency, tipThird)
            findViewById<TextView>(R.id.tvTipThird).tag = tipThird


            findViewById<PrefixedEditText>(R.id.etTipOtherValue).setPrefixTextColor(
                ContextCompat.getColor(requireContext(), R.color.theme_color))
            findViewById<PrefixedEditText>(R.id.etTipOtherValue).setPrefix(endData.currency)
            // No preset is selected at first, and the custom field is cleared.
            tipAmount = 0.0
            updateTipSelection(true)
        } else {
            // Drops the cached tip interactor; getTipInteractor builds a new one on next use.
            driverTipInteractor = null
            findViewById<Group>(R.id.groupRating).visibility = View.VISIBLE
            findViewById<Group>(R.id.groupTip).visibility = View.GONE
        }
    }

    /**
     * Applies the app's regular font to every label, button and field, bold for headings and
     * buttons, and leaves the custom tip field unfocused.
     */
    private fun applyTypefaces() {
        findViewById<TextView>(R.id.tvDriverName).setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        findViewById<TextView>(R.id.tvDriverCarNumber).setTypeface(Fonts.regular(requireContext()))
        findViewById<TextView>(R.id.tvTotalFare).setTypeface(Fonts.regular(requireContext()))
        findViewById<TextView>(R.id.tvToPay).setTypeface(Fonts.regular(requireContext()))
        findViewById<TextView>(R.id.tvPayOnlineText).setTypeface(Fonts.regular(requireContext()))
        findViewById<TextView>(R.id.tvPaidVia).setTypeface(Fonts.regular(requireContext()))
        findViewById<Button>(R.id.tvPayOnlineIn).setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        findViewById<Button>(R.id.tvPayPayViaUpi).setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        findViewById<TextView>(R.id.tvHowExperience).setTypeface(Fonts.regular(requireContext()))
        findViewById<TextView>(R.id.tvGiveACompliment).setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        findViewById<EditText>(R.id.editTextFeedback).setTypeface(Fonts.regular(requireContext()))
        findViewById<Button>(R.id.buttonDone).setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        findViewById<TextView>(R.id.textViewRSInvoice).setTypeface(Fonts.regular(requireContext()))

        findViewById<TextView>(R.id.tvTipDriver).setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        findViewById<TextView>(R.id.tvTipFirst).setTypeface(Fonts.regular(requireContext()))
        findViewById<TextView>(R.id.tvTipSecond).setTypeface(Fonts.regular(requireContext()))
        findViewById<TextView>(R.id.tvTipThird).setTypeface(Fonts.regular(requireContext()))
        findViewById<PrefixedEditText>(R.id.etTipOtherValue).setTypeface(Fonts.regular(requireContext()))
        findViewById<Button>(R.id.bPayTip).setTypeface(Fonts.regular(requireContext()), Typeface.BOLD)
        findViewById<TextView>(R.id.tvSkipTip).setTypeface(Fonts.regular(requireContext()))
        findViewById<PrefixedEditText>(R.id.etTipOtherValue).clearFocus()
    }

    private fun setupListeners() {
        // On each score change the feedback text, reasons and badge carousel are reset, and the
        // star count picks a column: 4 stars gives index 3 into feedBackInfoRatingData. A matching
        // column shows its title, two badge previews when it has more than one image badge, and
        // its text badges as reasons. Otherwise the default compliment title shows, with the
        // default reasons only for 1 to 3 stars.
        findViewById<RatingBarMenuFeedback>(R.id.ratingBarFeedback).setOnScoreChanged { rating ->
            val data = listener.getAutoData()
            if (data != null) {
                val badgeColumnIndex = abs(rating).toInt() - 1
                findViewById<EditText>(R.id.editTextFeedback).setText("")
                findViewById<EditText>(R.id.editTextFeedback).visibility = View.GONE
                scheduleFocusEditText()

                // Clears the default and column selections before the adapter is refreshed, so a
                // changed rating never carries old picks.
                clearReasonSelections(badgeColumnIndex)
                reasonsAdapter?.notifyDataSetChanged()
                reasonsAdapter?.resetSelection()
                findViewById<EditText>(R.id.editTextFeedback).error = null

                findViewById<RecyclerView>(R.id.badgesScrollView).visibility = View.GONE
                // Stored for the badgePlus handler, which opens the full badge list of this
                // column.
                findViewById<ImageView>(R.id.badgePlus).tag = badgeColumnIndex

                if (data.feedBackInfoRatingData.isNotEmpty() && badgeColumnIndex > -1 && badgeColumnIndex < data.feedBackInfoRatingData.size) {
                    val feedbackInfo = data.feedBackInfoRatingData[badgeColumnIndex]
                    findViewById<TextView>(R.id.tvGiveACompliment).text = feedbackInfo.getTitle()

                    // Both previews read indexes 0 and 1, so this needs at least two image badges.
                    if (feedbackInfo.imageBadges.size > 1) {
                        // Update badge previews
                        Picasso.with(requireContext()).load((feedbackInfo.imageBadges[0]).getImageUrl()).resize(badgeSize, badgeSize)
                            .centerCrop().transform(CircleTransform()).into(findViewById<ImageView>(R.id.badge1))
                        Picasso.with(requireContext()).load((feedbackInfo.imageBadges[1]).getImageUrl()).resize(badgeSize, badgeSize)
                            .centerCrop().transform(CircleTransform()).into(findViewById<ImageView>(R.id.badge2))
                        findViewById<Group>(R.id.groupBadgesNormal).visibility = View.VISIBLE

                        // Update reasons
                        if (feedbackInfo.textBadges.isNotEmpty()) {
                            findViewById<NonScrollGridView>(R.id.gridViewRSFeedbackReasons).visibility = View.VISIBLE
                        } else {
                            findViewById<NonScrollGridView>(R.id.gridViewRSFeedbackReasons).visibility = View.GONE
                        }
                    }


                    // Text badges replace the reasons grid's list; the normal preview group stays
                    // only when there are two or more image badges.
                    if (feedbackInfo.textBadges.isNotEmpty()) {
                        if (feedbackInfo.imageBadges.size > 1) {
                            findViewById<Group>(R.id.groupBadgesNormal).visibility = View.VISIBLE
                        } else {
                            findViewById<Group>(R.id.groupBadgesNormal).visibility = View.GONE
                        }
                        findViewById<NonScrollGridView>(R.id.gridViewRSFeedbackReasons).visibility = View.VISIBLE
                        reasonsAdapter?.setList(feedbackInfo.textBadges)
                    }
                    // A column with at most one image badge and no text badges shows neither
                    // previews nor reasons.
                    if (feedbackInfo.imageBadges.size <= 1 && feedbackInfo.textBadges.isEmpty()) {
                        findViewById<Group>(R.id.groupBadgesNormal).visibility = View.GONE
                        findViewById<NonScrollGridView>(R.id.gridViewRSFeedbackReasons).visibility = View.GONE
                    }

                } else {
                    // Show normal feedback compliments
                    findViewById<TextView>(R.id.tvGiveACompliment).setText(R.string.ride_end_feedback_screen_tv_give_a_compliment)
                    findViewById<Group>(R.id.groupBadgesNormal).visibility = View.GONE
                    // 0 stars, or 4 and 5 stars without rating data, hide the reasons grid.
                    if (data.feedbackReasons.isNotEmpty() && rating > 0 && rating <= 3) {
                        findViewById<NonScrollGridView>(R.id.gridViewRSFeedbackReasons).visibility = View.VISIBLE
                    } else {
                        findViewById<NonScrollGridView>(R.id.gridViewRSFeedbackReasons).visibility = View.GONE
                    }
                }
            }
        }

        // Replaces the two previews with the scrolling carousel for the column stored in the
        // button's tag. All badges of that column are deselected, and the list is padded with two
        // EmptyBadge entries on each side of the real badges.
        findViewById<ImageView>(R.id.badgePlus).setOnClickListener { view ->
            // Show more button on badges
            val data = listener.getAutoData()
            if (data != null) {
                if (view.tag != null && view.tag is Int) {
                    val badgeColumnIndex = view.tag as Int
                    if (badgeColumnIndex > -1 && badgeColumnIndex < data.feedBackInfoRatingData.size) {
                        findViewById<Group>(R.id.groupBadgesNormal).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.badgesScrollView).visibility = View.VISIBLE
                        for (badges in (data.feedBackInfoRatingData[badgeColumnIndex]).imageBadges) {
                            badges.setSelected(false)
                        }
                        findViewById<RecyclerView>(R.id.badgesScrollView).scrollToPosition(0)

                        val list = ArrayList<Any>()
                        list.add(BadgesAdapter.EmptyBadge())
                        list.add(BadgesAdapter.EmptyBadge())
                        list.addAll((data.feedBackInfoRatingData[badgeColumnIndex]).imageBadges)
                        list.add(BadgesAdapter.EmptyBadge())
                        list.add(BadgesAdapter.EmptyBadge())
                        badgesAdapter?.setImageBadges(list)
                    }
                }
            }
        }

        // Done Button Listener
        findViewById<Button>(R.id.buttonDone).setOnClickListener {
            // Checks run in order: a mandatory reason or a selected badge with empty text sets an
            // error; a zero score shows a popup; text over 150 characters sets an error; otherwise
            // it submits. The score is the absolute rounded rating, 3.6 giving 4. With rating data
            // the text-badge ids are sent, otherwise the selected default reasons.
            val data = listener.getAutoData()
            if (data != null) {
                val feedbackStr = findViewById<EditText>(R.id.editTextFeedback).text.toString().trim()
                val score = abs(findViewById<RatingBarMenuFeedback>(R.id.ratingBarFeedback).getScore().roundToInt())
                if (reasonsAdapter != null && feedbackCount > 0 && feedbackStr.isEmpty()) {
                    findViewById<EditText>(R.id.editTextFeedback).requestFocus()
                    findViewById<EditText>(R.id.editTextFeedback).error = getString(R.string.ride_end_feedback_screen_alert_submit_feedback_caps)
                    return@setOnClickListener
                } else if (badgesAdapter != null && badgeCount > 0 && feedbackStr.isEmpty()) {
                    findViewById<EditText>(R.id.editTextFeedback).requestFocus()
                    findViewById<EditText>(R.id.editTextFeedback).error = getString(R.string.ride_end_feedback_screen_alert_submit_feedback_caps)
                    return@setOnClickListener
                }
                val txtTextFeddbcks = reasonsAdapter?.getSelectedReasons()
                val imgTxtFeedbacks = if (data.feedBackInfoRatingData?.isNotEmpty() == true) reasonsAdapter?.getSelectedTextBadgeIds() else txtTextFeddbcks
                if (score == 0) {
                    DialogPopup.alertPopup(requireActivity(), "", getString(R.string.ride_end_feedback_screen_alert_we_take_your_feedback_seriously))
                } else if (feedbackStr.length > 150) {
                    findViewById<EditText>(R.id.editTextFeedback).requestFocus()
                    findViewById<EditText>(R.id.editTextFeedback).error = getString(R.string.ride_end_feedback_screen_alert_review_must_be_in_150)
                } else {
                    submitFeedback(score, feedbackStr, imgTxtFeedbacks.orEmpty())
                }
            }
        }

        // Payment Buttons Listener
        findViewById<Button>(R.id.tvPayOnlineIn).setOnClickListener {
            // Routes payment: M-Pesa, when forced by pref or selected with an amount due and
            // pay-online enabled, goes to initiatePayment; a TELR ride with an amount due goes to
            // the Telr gateway; any other case uses the host's online payment. An analytics event
            // is tracked whenever end-ride data exists.
            val data = listener.getEndRideData()
            if (data != null) {
                if ((Prefs.with(requireContext()).getInt("force_mpesa_payment", 0) == 1 ||
                        Data.autoData!!.endRideData.getPaymentOption() == PaymentOption.MPESA.getOrdinal()) &&
                    data.toPay > 0 && data.getPayOnlineEnabled() == 1) {
                    val engagementId = data.engagementId
                    initiatePayment(engagementId, PaymentOption.MPESA.getOrdinal())
                } else if (Data.autoData!!.endRideData.getPaymentOption() == PaymentOption.TELR.getOrdinal()
                    && Data.autoData!!.endRideData.toPay > 0 && Data.autoData!!.endRideData.getPayOnlineEnabled() == 1) {
                    val engagementId = Data.autoData!!.endRideData.engagementId
                    startTelrPayment(engagementId)
                } else {
                    listener.startOnlinePayment()
                }

                GAUtils.trackEvent("R ", "Ride End ", "Online Payment ")
            }
        }

        findViewById<Button>(R.id.tvPayPayViaUpi).setOnClickListener {
            val data = listener.getEndRideData()
            if (data != null && data.toPay > 0) {
                try {
                    // The real amount is requested only against the production server
                    val uri = Uri.Builder().scheme("upi").authority("pay").appendQueryParameter("pa", data.driverUpiId)
                        .appendQueryParameter("pn", data.driverName).appendQueryParameter("tr", "${data.engagementId}")
                        .appendQueryParameter("tn", "Payment for Glowcab Ride").appendQueryParameter("am",
                            (if (Config.getAutosServerUrl().equals("https://prod-autos-api.glowcab.example", ignoreCase = true)) data.toPay else 1).toString())
                        .appendQueryParameter("cu", "INR").build()
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = uri
                    startActivityForResult(intent, 1026)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Utils.showToast(requireContext(), getString(R.string.ride_end_feedback_screen_alert_upi_supported_app_not_installed))
                }
            }
        }

        // Preset taps take the amount from the tag and clear the custom field.
        findViewById<TextView>(R.id.tvTipFirst).setOnClickListener {
            tipAmount = it.tag as Double
            updateTipSelection(true)
        }

        findViewById<TextView>(R.id.tvTipSecond).setOnClickListener {
            tipAmount = it.tag as Double
            updateTipSelection(true)
        }

        findViewById<TextView>(R.id.tvTipThird).setOnClickListener {
            tipAmount = it.tag as Double
            updateTipSelection(true)
        }


        // Marks the tip as skipped and re-runs setupTipSection, whose zero-amount check now fails,
        // so the rating section returns.
        findViewById<TextView>(R.id.tvSkipTip).setOnClickListener {
            val endData = listener.getEndRideData()
            if (endData != null) {
                // -1 marks the tip as skipped
                endData.setDriverTipAmount(-1.0)
                setupTipSection()
            }
        }

        // Needs a positive tip; STRIPE_CARDS rides pick a card in the sheet first, while others
        // pay at once with option -1.
        findViewById<Button>(R.id.bPayTip).setOnClickListener {
            val endData = listener.getEndRideData()
            if (endData != null) {

                if (tipAmount <= 0) {
                    Utils.showToast(requireContext(), getString(R.string.ride_end_feedback_screen_alert_please_select_some_amount))
                    return@setOnClickListener
                }

                if (endData.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                    showTipPaymentDialog()
                } else {
                    getTipInteractor().payTip(tipAmount, -1, listener.getEndRideData()?.engagementId)
                }

            }
        }

        // Each edit of the custom field updates tipAmount and highlights a matching preset without
        // clearing the text, so this watcher does not trigger itself.
        tipTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                try {
                    // Text that does not parse, such as an empty field, resets tipAmount to 0.
                    tipAmount = s.toString().toDouble()
                    updateTipSelection(false)
                } catch (e: Exception) {
                    tipAmount = 0.0
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        }

        findViewById<PrefixedEditText>(R.id.etTipOtherValue).addTextChangedListener(tipTextWatcher)

        // Invoice button
        findViewById<TextView>(R.id.textViewRSInvoice).setOnClickListener {
            if (listener.getEndRideData() != null) {
                listener.openInvoice()
                GAUtils.trackEvent("R ", "Feedback ", "Invoice Click ")
            }
        }

        // Scrolls the root NestedScrollView to the touched view's y position.
        @SuppressLint("ClickableViewAccessibility")
        fun scrollToView(mainView: View) {
            val y = mainView.y.toInt()
            findViewById<NestedScrollView>(R.id.scrollViewRootRideEnd).scrollTo(0, y)
        }

        // Returns false so the touch still reaches the field; the scroll is posted 120 ms later,
        // and only if the fragment had a view when touched.
        val touchListener = View.OnTouchListener { view, _ ->
            if (this@RideEndFeedbackFragment.view != null && view != null) {
                view.postDelayed({ scrollToView(view) }, 120)
            }
            false
        }

        findViewById<EditText>(R.id.editTextFeedback).setOnTouchListener(touchListener)
        findViewById<PrefixedEditText>(R.id.etTipOtherValue).setOnTouchListener(touchListener)
    }

    /**
     * Sets up the horizontal badge carousel with snapping and a centre-zoom layout manager, and
     * the reasons grid. Its handler shows or clears the feedback field and counts mandatory
     * selections. Example: select two mandatory reasons gives feedbackCount 2, deselect one gives
     * 1, and Done still wants text.
     */
    private fun setupBadgesAndReasons() {
        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.badgesScrollView))
        findViewById<RecyclerView>(R.id.badgesScrollView).layoutManager = CenterZoomLinearLayoutManager(requireContext(), 0.90f, 0.5f)
        badgesAdapter = BadgesAdapter(requireContext(), findViewById<RecyclerView>(R.id.badgesScrollView), this@RideEndFeedbackFragment)
        findViewById<RecyclerView>(R.id.badgesScrollView).adapter = badgesAdapter

        reasonsAdapter = FeedbackReasonsAdapter(requireContext(), object : FeedbackReasonsAdapter.FeedbackReasonsListEventHandler {
            override fun onReasonSelected(selected: Boolean, name: String) {
            }

            override fun onEditTextVisibilityChanged(visibility: Int) {
                if (visibility == View.GONE) {
                    findViewById<EditText>(R.id.editTextFeedback).setText("")
                    scheduleFocusEditText()
                }
                findViewById<EditText>(R.id.editTextFeedback).visibility = visibility
            }

            override fun onMandatorySelectionChanged(mandatorySelected: Boolean, reset: Boolean) {
                findViewById<EditText>(R.id.editTextFeedback).error = null
                if (!reset) {
                    if (mandatorySelected) {
                        feedbackCount++
                    } else {
                        feedbackCount--
                    }
                } else {
                    // A reset from the adapter zeroes the count instead of adjusting it.
                    feedbackCount = 0
                }
            }
        })
        findViewById<NonScrollGridView>(R.id.gridViewRSFeedbackReasons).adapter = reasonsAdapter

        // Starts the grid with the default reasons; the rating listener later swaps in per-column
        // text badges.
        listener.getAutoData()?.let { autoData ->
            reasonsAdapter?.setList(autoData.feedbackReasons)
        }
    }

    /**
     * Badge counterpart of the mandatory-reason counter; reset zeroes it, otherwise it moves by
     * one.
     */
    override fun onSelectionChanged(selected: Boolean, reset: Boolean) {
        findViewById<EditText>(R.id.editTextFeedback).error = null
        if (!reset) {
            if (selected) {
                badgeCount++
            } else {
                badgeCount--
            }
        } else {
            badgeCount = 0
        }
    }

    /**
     * Hiding the feedback field also empties it and hides the keyboard, so text typed for a
     * deselected badge is not submitted.
     */
    override fun onVisibilityChanged(visibilty: Int) {
        if (visibilty == View.GONE) {
            findViewById<EditText>(R.id.editTextFeedback).setText("")
            scheduleFocusEditText()
        }
        findViewById<EditText>(R.id.editTextFeedback).visibility = visibilty
    }

    /**
     * Clears every default reason and, for a valid column, its text badges; an index of -1 from a
     * zero rating clears only the defaults.
     */
    private fun clearReasonSelections(badgeColumnIndex: Int) {
        listener.getAutoData()?.let { autoData ->
            for (reason in autoData.feedbackReasons) {
                reason.selected = false
            }
            if (badgeColumnIndex > -1 && badgeColumnIndex < autoData.feedBackInfoRatingData.size) {
                for (reason in (autoData.feedBackInfoRatingData[badgeColumnIndex]).textBadges) {
                    reason.selected = false
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns early without ride data. A successful UPI result (1026) is logged, which starts
        // payment through upiCallback, and every extra is logged. Telr result code 1001 shows the
        // message only when payment_complete is true; 1002 shows it whenever that extra exists.
        // Exceptions, such as a null data intent, are swallowed.
        try {
            val autoData = listener.getAutoData() ?: return
            val rideData = listener.getEndRideData() ?: return
            if (resultCode == Activity.RESULT_OK && requestCode == 1026) {
                LogUpiResponse.logResponse(requireActivity(), autoData.getcEngagementId(), rideData.driverUpiId, data?.extras, upiCallback)

                val bundle = data?.extras
                val keys: Set<String> = bundle!!.keySet()
                val iterator: Iterator<String> = keys.iterator()
                while (iterator.hasNext()) {
                    val key: String = iterator.next()
                    Log.d("onActivityResult REQUEST_CODE_PAY_VIA_UPI", "key=$key, value=" + data.extras!!.get(key))
                }
            }
            if (resultCode == 1001 && requestCode == 1001) {
                if (data!!.hasExtra(TelrPaymentGateway::class.java.simpleName + "payment_complete")) {
                    val paymentStatus = data.getBooleanExtra(TelrPaymentGateway::class.java.simpleName + "payment_complete", false)
                    if (paymentStatus) {

                        val message = data.getStringExtra(TelrPaymentGateway::class.java.simpleName + "payment_status_message")
                        DialogPopup.alertPopup(activity, "", message)
                    }
                }
                return
            }
            if (resultCode == 1002 && requestCode == 1001) {
                if (data!!.hasExtra(TelrPaymentGateway::class.java.simpleName + "payment_complete")) {

                    val message = data.getStringExtra(TelrPaymentGateway::class.java.simpleName + "payment_status_message")
                    DialogPopup.alertPopup(activity, "", message)
                }
                return
            }
        } catch (e: Exception) {
        }
    }

    override fun onBadgeClicked(badgeId: Int, position: Int) {
        // Smoothly centres the carousel on the tapped badge.
        findViewById<RecyclerView>(R.id.badgesScrollView).smoothScrollToPosition(position)
    }

    /**
     * Host contract; the getters may return null and each caller here then skips its work.
     */
    interface InteractionListener {
        fun getAutoData(): AutoData?
        fun getDriverInfo(): DriverInfo?
        fun getEndRideData(): EndRideData?
        fun startPayment(activity: Activity, engagementId: String, promo: Promo?)
        fun openInvoice()
        fun startOnlinePayment()
        fun onRatingSubmitted(rating: Int)
        fun onFeedbackShown()
    }

    companion object {
        /**
         * Delay before hiding the keyboard after the feedback field changes.
         */
        private const val FOCUS_EDIT_TEXT_DELAY_MS = 260L

        /**
         * Creates the fragment with an empty arguments bundle; all data comes from the host
         * through InteractionListener.
         */
        fun newInstance(): RideEndFeedbackFragment = RideEndFeedbackFragment().apply { arguments = Bundle() }
    }

    /**
     * Android CountDownTimer that saves its progress to Prefs on each tick, so
     * checkPaymentThreshold can see whether the window is still open after the fragment is
     * rebuilt.
     */
    inner class CustomCountDownTimer(mMillisInFuture: Long, countDownInterval: Long) : CountDownTimer(mMillisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Rounds up to whole seconds and saves whole minutes, rounded down, plus an absolute
            // deadline. Example: 125400 ms left gives 126 s, pref 2 minutes and deadline now +
            // 126000 ms.
            val millisInSeconds = Math.ceil(millisUntilFinished / 1000.0).toLong()
            Prefs.with(activity).saveInt("ride_end_payment_threshold_time", (millisInSeconds / 60).toInt())
            Prefs.with(activity).saveLong("ride_end_payment_threshold_time_milliseconds",
                System.currentTimeMillis() + (millisInSeconds * 1000))
        }

        override fun onFinish() {
            // A stored 0 makes later checkPaymentThreshold calls hide online payment at once.
            Prefs.with(activity).saveInt("ride_end_payment_threshold_time", 0)
            // The view may be gone when the timer ends; the shared label stays only while the UPI
            // button is visible.
            if (view != null) {
                findViewById<Button>(R.id.tvPayOnlineIn).visibility = View.GONE
                if (findViewById<Button>(R.id.tvPayPayViaUpi).visibility == View.GONE) {
                    findViewById<TextView>(R.id.tvPayOnlineText).visibility = View.GONE
                }
            }
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }

            // When the direct-online-payment flag is off for flow type 1, onlinePaymentVisible is
            // cleared so later binds keep the button hidden.
            if (!resources.getBoolean(R.bool.ride_end_direct_show_online_payment_screen)
                && Data.getFlowType() == 1) {
                onlinePaymentVisible = false
            }
        }
    }

    /**
     * Pixel size passed to Picasso for the two badge previews, taken from badgeSizeLazy.
     */
    private val badgeSize get() = badgeSizeLazy
}

/*
 * Lets the rider pick one server-supplied cancellation reason, or type a free-text reason under an
 * optional "other" row. It then either returns the reason to the host or cancels the ride through
 * the API. Options and labels are read from Data.autoData.cancelOptions. Selection state is split
 * between the isSelected flag on each shared CancelOption and the otherReasonSelected field, and
 * refreshOptionsUi redraws both after every change. The onlyReasonNeeded argument, stored by
 * newInstance and read in onViewCreated, decides whether submitCancellation only calls back or
 * also calls CANCEL_RIDE_BY_CUSTOMER.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimevo.analytics.GAUtils
import com.mimevo.feed.ui.api.APICommonCallback
import com.mimevo.feed.ui.api.ApiCommon
import com.mimevo.feed.ui.api.ApiName
import org.json.JSONObject
import product.clicklabs.jugnoo.Data
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.R.id
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags
import product.clicklabs.jugnoo.datastructure.CancelOption
import product.clicklabs.jugnoo.home.adapters.CancelOptionsListAdapter
import product.clicklabs.jugnoo.retrofit.model.SettleUserDebt
import product.clicklabs.jugnoo.utils.DialogPopup
import product.clicklabs.jugnoo.utils.Fonts
import product.clicklabs.jugnoo.utils.Log
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R
import java.util.HashMap

/**
 * Acts as the adapter's Callback, so taps on a listed option arrive in onCancelOptionSelected.
 */
class CancellationOptionsDialog : DialogFragment(), CancelOptionsListAdapter.Callback {

    private val tag = CancellationOptionsDialog::class.java.simpleName
    /**
     * Stays null when the host context does not implement Callback; every use goes through ?., so
     * in that case no result reaches the host.
     */
    private var callback: Callback? = null
    /**
     * True while the "other" row is chosen. It is kept exclusive with the listed options: setting
     * it clears every CancelOption, and choosing a listed option resets it.
     */
    private var otherReasonSelected = false
    /**
     * Built once, on the first bindCancelOptions call, over the same options list held in
     * Data.autoData.
     */
    private var adapter: CancelOptionsListAdapter? = null
    /**
     * When true, submitting only reports the reason through onCancelReasonSubmitted and makes no
     * cancel request.
     */
    private var onlyReasonNeeded = false

    interface Callback {
        fun onRideCancelled(isRideCancelled: Boolean, byDriver: Boolean)
        fun onCancelReasonSubmitted(reasons: String, addtionalReason: String)
    }

    companion object {
        /**
         * The flag goes into the fragment arguments rather than a field, so the framework restores
         * it if the dialog is recreated; onViewCreated reads it back with false as the default.
         */
        fun newInstance(onlyReasonNeeded: Boolean = false): CancellationOptionsDialog {
            val cancellationOptionsDialog = CancellationOptionsDialog()
            val args = Bundle()
            args.putBoolean("onlyReasonNeeded", onlyReasonNeeded)
            cancellationOptionsDialog.arguments = args
            return cancellationOptionsDialog
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Done here rather than in onCreate because the dialog window exists only after the dialog
        // has been built.
        dialog?.window?.attributes?.windowAnimations = R.style.Animations_LoadingDialogFade
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is found only through the attached context, so the activity itself must
        // implement Callback to receive results.
        if (context is Callback) {
            callback = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_cancellation_options, container, false)
    }


    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            // Stretches the window to full screen over a transparent background, so the layout
            // draws its own card.
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(true)
            dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs before bindCancelOptions, so the server's cancelInfo text (or hiding
        // that view) replaces the default text set in setupViews.
        onlyReasonNeeded = arguments?.getBoolean("onlyReasonNeeded") ?: false
        setupViews()
        bindCancelOptions()
    }

    /**
     * Returns early without building the adapter if autoData or cancelOptions is null, which
     * leaves the list empty.
     */
    private fun bindCancelOptions() {
        val profileInfo = Data.autoData ?: return
        val cancelOptions = profileInfo.cancelOptions ?: return

        if(TextUtils.isEmpty(cancelOptions.cancelInfo)) {
            requireView().findViewById<TextView>(R.id.textViewCancelInfo).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.textViewCancelInfo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewCancelInfo).text = cancelOptions.cancelInfo
        }

        // The CancelOption objects are shared through Data.autoData, so a selection left over from
        // an earlier showing is cleared before display.
        for (cancelOption in cancelOptions.options) {
            cancelOption.setSelected(false)
        }

        // Guarding on null keeps one adapter per view lifetime instead of replacing it on every
        // bind.
        if (adapter == null) {
            adapter = CancelOptionsListAdapter(requireView().findViewById(R.id.rvCancelOptions), cancelOptions.options, this)
            requireView().findViewById<RecyclerView>(R.id.rvCancelOptions).adapter = adapter
        }

        // An empty otherOptionLabel hides the whole free-text path; the Yes handler also checks
        // this label before using otherReasonSelected.
        if (TextUtils.isEmpty(cancelOptions.otherOptionLabel)) {
            requireView().findViewById<TextView>(R.id.textViewOtherCancelOption).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.editTextOtherCancelOption).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.textViewOtherCancelOption).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.editTextOtherCancelOption).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewOtherCancelOption).text = cancelOptions.otherOptionLabel
        }

        // Starts with nothing chosen, so Yes shows the "select one reason" toast until the rider
        // taps something.
        otherReasonSelected = false
        refreshOptionsUi()
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(R.id.textViewCancelRide).setTypeface(Fonts.titleFont(activity), Typeface.BOLD)
        requireView().findViewById<TextView>(R.id.textViewPleaseMentionReason).typeface = Fonts.regularFont(activity)
        requireView().findViewById<TextView>(R.id.textViewOtherCancelOption).typeface = Fonts.regularFont(activity)
        requireView().findViewById<EditText>(R.id.editTextOtherCancelOption).typeface = Fonts.regularFont(activity)
        requireView().findViewById<Button>(R.id.buttonYes).typeface = Fonts.buttonFont(activity)
        requireView().findViewById<TextView>(R.id.textViewNo).apply {
            typeface = Fonts.buttonFont(activity)
        }
        requireView().findViewById<TextView>(R.id.textViewCancelInfo).typeface = Fonts.regularFont(activity)

        requireView().findViewById<RecyclerView>(R.id.rvCancelOptions).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Sets a default charge message formatted with the currency symbol; bindCancelOptions
        // later overwrites or hides it.
        Data.autoData?.let { autoData ->
            requireView().findViewById<TextView>(R.id.textViewCancelInfo).text = getString(R.string.home_screen_dialog_tv_cancellation_more_than_5_min_cancellation_charges_20, Utils.currencySymbol(autoData.currency))
        }

        // Selecting "other" only has an effect when a label exists. It clears the listed options
        // through refreshOptionsUi and focuses the now visible edit box.
        requireView().findViewById<TextView>(R.id.textViewOtherCancelOption).setOnClickListener { view ->
            val profileInfo = Data.autoData ?: return@setOnClickListener
            val cancelOptions = profileInfo.cancelOptions

            if (cancelOptions != null && !TextUtils.isEmpty(cancelOptions.otherOptionLabel)) {
                otherReasonSelected = true
                refreshOptionsUi()
                requireView().findViewById<EditText>(R.id.editTextOtherCancelOption).requestFocus()
            }
        }

        // Validates the current choice, shows a toast when nothing usable is chosen, and otherwise
        // passes the reason to submitCancellation.
        requireView().findViewById<Button>(R.id.buttonYes).setOnClickListener { view ->
            val profileInfo = Data.autoData ?: return@setOnClickListener
            val cancelOptions = profileInfo.cancelOptions ?: return@setOnClickListener

            // Resets the flag if the label has since become empty, so a stale "other" choice falls
            // through to the listed options.
            if (TextUtils.isEmpty(cancelOptions.otherOptionLabel)) {
                otherReasonSelected = false
            }

            if (otherReasonSelected) {
                val reason = requireView().findViewById<EditText>(R.id.editTextOtherCancelOption).text.toString().trim()
                if (TextUtils.isEmpty(reason)) {
                    Utils.showToast(requireContext(), getString(R.string.home_screen_dialog_alert_please_enter_some_reason))
                } else {
                    submitCancellation(cancelOptions.otherOptionLabel, reason)
                }
            } else {
                var reason = ""
                // Keeps the label of the last selected option. onCancelOptionSelected leaves at
                // most one selected, so picking "Changed plans" yields reason "Changed plans".
                for (cancelOption in cancelOptions.options) {
                    if (cancelOption.isSelected) {
                        reason = cancelOption.label
                    }
                }

                if (TextUtils.isEmpty(reason)) {
                    Utils.showToast(requireContext(), getString(R.string.home_screen_dialog_alert_please_select_one_reason))
                } else {
                    // For a listed option the additional reason is sent as an empty string.
                    submitCancellation(reason, "")
                }
            }
        }
        // Closes without any callback, so the host hears nothing when the rider backs out.
        requireView().findViewById<TextView>(R.id.textViewNo).setOnClickListener { dismiss() }
    }

    /**
     * Redraws the "other" tick and the edit box from otherReasonSelected, then refreshes the list
     * so each row reflects its CancelOption flag.
     */
    private fun refreshOptionsUi() {
        val profileInfo = Data.autoData ?: return
        val cancelOptions = profileInfo.cancelOptions ?: return

        if (otherReasonSelected) {
            for (cancelOption in cancelOptions.options) {
                cancelOption.setSelected(false)
            }
            requireView().findViewById<TextView>(R.id.textViewOtherCancelOption).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_tick_green_square, 0, 0, 0)
            requireView().findViewById<EditText>(R.id.editTextOtherCancelOption).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.textViewOtherCancelOption).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_untick_grey_square, 0, 0, 0)
            requireView().findViewById<EditText>(R.id.editTextOtherCancelOption).visibility = View.GONE
        }
        // A full refresh is used because any row may have been deselected.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Called by the adapter when a row is tapped; it clears every option first so only the tapped
     * one stays selected.
     */
    override fun onCancelOptionSelected(cancelOption: CancelOption) {
        val profileInfo = Data.autoData ?: return
        val cancelOptions = profileInfo.cancelOptions ?: return

        for (cancelOptionObj in cancelOptions.options) {
            cancelOptionObj.setSelected(false)
        }
        cancelOption.setSelected(true)
        otherReasonSelected = false
        refreshOptionsUi()
    }

    private fun submitCancellation(reasons: String, addtionalReason: String) {
        if (onlyReasonNeeded) {
            // In reason-only mode an "other" choice sends the typed text as both values. For
            // example, label "Other" with text "Driver late" gives ("Driver late", "Driver late"),
            // while a listed option gives ("Changed plans", "").
            var reasonToPass = reasons
            if (otherReasonSelected) {
                reasonToPass = addtionalReason
            }
            callback?.onCancelReasonSubmitted(reasonToPass, addtionalReason)
            return
        }

        // With no user data the request is not sent and the dialog stays open.
        val user = Data.userData ?: return

        val params = HashMap<String, String>()
        params["reasons"] = reasons
        params["addn_reason"] = addtionalReason

        // Only the first subscription's id is sent as autos_benefit_id; with none, the key is
        // omitted.
        if (user.subscriptionData.userSubscriptions != null && user.subscriptionData.userSubscriptions.size > 0) {
            val subscription = user.subscriptionData.userSubscriptions[0]
            params["autos_benefit_id"] = subscription.id.toString()
        }

        // The ride-cancelled response flag is passed as the message flag for this request.
        ApiCommon<SettleUserDebt>(requireActivity())
                .setMessageFlag(ApiResponseFlags.RIDE_CANCELLED_BY_CUSTOMER.getKOrdinal())
                .execute(params, ApiName.CANCEL_RIDE_BY_CUSTOMER,
                        object : APICommonCallback<SettleUserDebt>() {
                            // Applies the raw JSON to the user data and the app data store before
                            // the typed callbacks run. A null body makes the !! throw, and that
                            // error, like any parse error, is only printed.
                            override fun onRawResponse(rawResponse: String?) {
                                super.onRawResponse(rawResponse)
                                try {
                                    val jObj = JSONObject(rawResponse!!)
                                    val userData = Data.userData
                                    if (userData != null) {
                                        userData.updateFromResponse(jObj, false)
                                        MyApplication.getInstance().getAppDataStore().updateFromJson(jObj)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                            override fun onError(): Boolean {
                                return true
                            }

                            override fun onFailure(settleUserDebt: SettleUserDebt, message: String, flag: Int): Boolean {
                                return false
                            }

                            // Dismisses first, then tells the host the customer (byDriver false)
                            // cancelled, shows the server message and records analytics events.
                            override fun onSuccess(settleUserDebt: SettleUserDebt, message: String, flag: Int) {
                                dismiss()
                                callback?.onRideCancelled(true, false)
                                DialogPopup.showAlert(activity, "", message)
                                GAUtils.trackEvent("R ", "Waiting for Driver ", "Ride Cancel ")
                                Log.d("FBevents", "cancelled")
                                Utils.logEvent("Android-Customer-Ride-cancel")
                            }
                        })

    }
}

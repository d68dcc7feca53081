/*
 * Shows a no-title, non-cancelable dialog for one ride, which is passed in as a serialized
 * HistoryResponse.Datum argument. The user picks a date and time, and the choice is sent to
 * RecurringActivitiesOnceViewModel. onViewCreated gates everything: without the argument the
 * dialog closes, and otherwise the ride's addresses and time are shown and the click listeners are
 * wired. Submitting first checks that the pick is not in the past, then the MODE argument chooses
 * between a reschedule request and a once-recurring request. The view model's response, observed
 * from onActivityCreated, closes the dialog and calls onResume on the host's
 * RideTransactionsFragment.
 */
package product.clicklabs.jugnoo.carpool.poolride.fragments.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.mimevo.feed.models.FeedCommonResponse
import com.sydedex.utils.DateUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.layout_schedule_recurring.*
import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.RideTransactionsActivity
import product.clicklabs.jugnoo.carpool.poolride.activities.driver.models.request.RescheduleTripRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.model.request.RecurringOnceRequest
import product.clicklabs.jugnoo.carpool.poolride.fragments.viewmodels.RecurringActivitiesOnceViewModel
import product.clicklabs.jugnoo.carpool.poolride.utiles.DateAndTimePickers
import product.clicklabs.jugnoo.fragments.RideTransactionsFragment
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Log
import product.customer.alfa.R

class RecurringOnceFragment : DialogFragment() {

    companion object {
        /** Argument: RESCHEDULE moves the ride itself, RETURN_RIDE books its way back; otherwise the ride is repeated. */
        const val MODE = "mode"
        const val RESCHEDULE = "reschedule"
        const val RETURN_RIDE = "return_ride"

        fun newInstance(): RecurringOnceFragment {
            return RecurringOnceFragment()
        }
    }

    private lateinit var response: Observable<HistoryResponse.Datum>
    private lateinit var onceViewModel: RecurringActivitiesOnceViewModel

    @SuppressLint("SetTextI18n")
    private fun setClickListeners() {
        etStartDate.setOnClickListener {
            DateAndTimePickers(requireContext())
                    .setOptionChoose(DateAndTimePickers.OptionChoose.DATE)
                    .checkOptionChoose()
                    .showDatePicker { _, year, monthOfYear, dayOfMonth ->
                        // set day of month , month and year value in the edit text
                        val strDate = "$year-${monthOfYear + 1}-$dayOfMonth"
                        etStartDate.setText(strDate)
                    }
        }
        etStartTime.setOnClickListener {
            DateAndTimePickers(requireContext())
                    .setOptionChoose(DateAndTimePickers.OptionChoose.TIME)
                    .checkOptionChoose()
                    .showTimePicker { _, hourOfDay, minute ->
                        etStartTime.setText(hourOfDay.toString() + ":" + minute)
                    }
        }
        bt_recurr.setOnClickListener {
            // Both fields must hold text before any parsing happens; if either is empty, only the
            // alert is shown.
            if (!(etStartTime.text.isNullOrEmpty() || etStartDate.text.isNullOrEmpty())) {
                validateAndSubmit()
            } else {
                Toast.makeText(requireContext(), resources.getString(R.string.carpool_screen_alert_select_start_date_and_time), Toast.LENGTH_LONG).show()
            }
        }
        ivClose.setOnClickListener { dismiss() }
    }

    private fun validateAndSubmit() {
        // The two picker texts become one date-time string, which is parsed with "yyyy-MM-dd
        // HH:mm" and also passed unchanged to makeRecurringOnce.
        val dateFormatAfterPicker = DateAndTimePickers(requireContext()).getFormattedDateTime(etStartDate.text.toString(),etStartTime.text.toString())
        val calendar = parseDateTime(dateFormatAfterPicker)

        val isDateFutureAvailable = DateAndTimePickers(requireContext()).isDateAfter(pDiffDate = calendar)
        // The pick is accepted outright when the helper's isDateAfter passes for the parsed
        // calendar. Otherwise the day must pass isCurrentDateAfter and the time, moved onto today
        // by parseTimeToday, must pass isTimeBefore; anything else gets the past-date alert.
        if (isDateFutureAvailable) {
            makeRecurringOnce(dateFormatAfterPicker)
        } else {
            val isSelectedDateEqualToCurrentDate = DateAndTimePickers(requireContext()).isCurrentDateAfter(pDiffDate = calendar)
            if (isSelectedDateEqualToCurrentDate && DateAndTimePickers(requireContext()).isTimeBefore(pDiffTime = parseTimeToday(etStartTime.text.toString()))) {
                makeRecurringOnce(dateFormatAfterPicker)
            } else {
                Toast.makeText(requireContext(), resources.getString(R.string.carpool_screen_alert_past_date_not_allowed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun makeRecurringOnce(pStartDate: String) {

        val startDates = ArrayList<String>()
        // The single converted date sits in a list because RecurringOnceRequest takes a list,
        // while the reschedule request takes only its first element.
        startDates.add(DateOperations.convertDate(pStartDate))

        // Subscribing again to the Observable.just built in setDisposable re-emits the same Datum,
        // whose sessionId goes into the request; with no schedulers set here, it runs on the
        // clicking thread.
        response
                .subscribe(
                        {
                            val mode = arguments?.getString(MODE)
                            if (mode == RESCHEDULE) onceViewModel.reschedule(RescheduleTripRequest(it.sessionId.toString(), startDates[0]), true)
                            else onceViewModel.scheduleRecurringOnce(RecurringOnceRequest(it.sessionId.toString(), startDates, if (mode == RETURN_RIDE) 1 else 0),true)
                        },
                        makeRecurringOnceErrorHandler
                )

    }

    private fun setDisposable() {
        // Observable.just does not accept null, so this runs only after onViewCreated has seen a
        // non-null datum.
        response = Observable.just(getArgumentDatum())

        response
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDataToRootView, this::showError)
    }

    private fun getArgumentDatum(): HistoryResponse.Datum? {
        var result: HistoryResponse.Datum? = null
        // The argument key is this class's name, and the value stored under it must be a Datum or
        // the cast throws.
        if (arguments != null && requireArguments().containsKey(RecurringOnceFragment::class.java.name)) {
            val serializable = arguments?.getSerializable(RecurringOnceFragment::class.java.name)
            result = serializable as HistoryResponse.Datum
        }
        return result
    }

    private fun showDataToRootView(pResponse: HistoryResponse.Datum) {
        tvAddress.text = pResponse.pickupAddress
        tvDropLocation.text = pResponse.dropAddress
        // tripTime goes through DateUtils.convertToLocal with the display pattern "dd MMM, h:mm
        // aa".
        tvDateTime.text = DateUtils.getInstance().convertToLocal(pResponse.tripTime, "dd MMM, h:mm aa")
    }

    private fun showError(pThrowable: Throwable) {
        Log.e(RecurringOnceFragment::class.java.name, pThrowable.localizedMessage)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onceViewModel = ViewModelProviders.of(this, MyApplication.getInstance().viewModelFactory).get(RecurringActivitiesOnceViewModel::class.java)
        // The view is the lifecycle owner, so this observer lasts as long as the dialog's view.
        // Dismissal happens only when the response error is null or empty and the host is
        // RideTransactionsActivity.
        onceViewModel.recurringOnceResponse().observe(viewLifecycleOwner, Observer<FeedCommonResponse> {
            if (it.error.isNullOrEmpty() && requireContext() is RideTransactionsActivity)
                dismissOnUiThread()
        }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDialogStyle(this)
    }

    private fun setDialogStyle(pFragment: Fragment) {
        if (pFragment is DialogFragment)
            // pFragment is always this, so the check always passes; setStyle has to run here in
            // onCreate, before the dialog is built.
            setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyle)
    }

    private val makeRecurringOnceErrorHandler: (Throwable) -> Unit = {}

    /**
     * The host context must be an AppCompatActivity for this cast; the dismissal is posted to its
     * UI thread.
     */
    private fun dismissOnUiThread() {
        (requireContext() as AppCompatActivity).runOnUiThread { dismissRideTransactions() }
    }

    private fun dismissRideTransactions() {
        val rideTransactionsFragmentTag: String = RideTransactionsFragment::class.java.name
        if (requireContext() is RideTransactionsActivity) {
            val fragmentByTag = (requireContext() as RideTransactionsActivity).supportFragmentManager.findFragmentByTag(rideTransactionsFragmentTag)
            if (fragmentByTag is RideTransactionsFragment) {
                // The dialog is dismissed, and the list fragment's onResume called directly, only
                // while that fragment is still added and the activity is not finishing.
                if (fragmentByTag.isAdded && !(requireContext() as RideTransactionsActivity).isFinishing) {
                    dismiss()
                    fragmentByTag.onResume()
                }
            }
        }
    }

    private fun parseDateTime(pTime: String?): Calendar? {
        return if (pTime?.isNotEmpty() == true) {
            try {
                // No locale is given, so the default locale applies; on empty input or a parse
                // failure the result is null, and validateAndSubmit passes that null on to the
                // helper checks.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                val date: Date = sdf.parse(pTime)
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar
            } catch (e: Exception) {
                Log.e("Date Error", e.toString())
                null
            }
        } else
            null
    }

    private fun parseTimeToday(pDateTime: String?): Calendar? {
        return if (pDateTime?.isNotEmpty() == true) {
            val selectedCalendar = Calendar.getInstance()
            val formatter = SimpleDateFormat("HH:mm", Locale.ENGLISH)
            // Only the hour and minute of the parsed value are kept and copied onto the current
            // moment, so "9:5" becomes today at 09:05 with the seconds and milliseconds of now. A
            // parse failure here is not caught.
            selectedCalendar.time = formatter.parse(pDateTime)
            val calendar = Calendar.getInstance().apply {
                time = Date()
            }
            calendar.set(Calendar.HOUR_OF_DAY, selectedCalendar.get(Calendar.HOUR_OF_DAY))
            calendar.set(Calendar.MINUTE, selectedCalendar.get(Calendar.MINUTE))
            calendar
        } else
            null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The dialog already exists by the time onCreateView runs, so its window can be styled
        // here.
        setupDialogWindow(this)
        return inflater.inflate(R.layout.layout_schedule_recurring, container, false)
    }

    private fun setupDialogWindow(pFragment: Fragment) {
        if (pFragment is DialogFragment) {
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_draw_corner)
            // Neither the back key nor an outside touch closes the dialog; only ivClose, a missing
            // argument or a successful response does.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This check is what makes the later non-null assumptions in setDisposable and
        // makeRecurringOnce hold.
        if (getArgumentDatum() != null) {
            setDisposable()
            setClickListeners()
        } else
            dismiss()
    }
}

/*
 * Shows bottom-sheet date and time pickers for scheduling a ride, and turns the user's picks into
 * a display string and a UTC string for the server. The date listener stores the picked date in
 * selectedDate and reports it. When openBothDateAndTime is set, it then opens the time picker. The
 * time listener passes its pick to selectTime, which combines it with selectedDate through
 * buildScheduleDateTime and reports the result only if it lies in the future. Both dialogs are
 * created lazily and reused, and isAdded checks keep either from being shown twice.
 */
package product.clicklabs.jugnoo.p2prental.utiles

import android.annotation.SuppressLint
import android.text.TextUtils
import android.text.format.DateFormat

import androidx.appcompat.app.AppCompatActivity

import com.philliphsu.bottomsheetpickers.date.DatePickerDialog
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog

import java.util.Calendar
import java.util.Date

import product.clicklabs.jugnoo.MyApplication
import product.clicklabs.jugnoo.home.fragments.ScheduleRideFragment
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Prefs
import product.clicklabs.jugnoo.utils.Utils
import product.customer.alfa.R

/**
 * The activity supplies the fragment manager that both dialogs are shown on; picks reach the
 * caller only through the DateTimeCallBack.
 */
class DateTimePicker(pActivity: AppCompatActivity, pDateTimeCallBack: DateTimeCallBack, pOnlyPickDate: Boolean, pOnlyPickTime: Boolean, pOpenBothDateAndTime: Boolean) {

    /**
     * Created on the first showDatePicker call and replaced by setMinDate whenever it gets a
     * non-null date; reading it before either throws UninitializedPropertyAccessException.
     */
    lateinit var mDatePicker: DatePickerDialog
    /**
     * Created once by showTimePicker and then reused, so its starting hour and minute stay the
     * ones computed when it was first created.
     */
    lateinit var mTimePicker: GridTimePickerDialog
    /**
     * Date and time are kept as unpadded strings, such as "9:5:00" for 9:05 and year-month-day
     * with a one-based month; while null, buildScheduleDateTime fills that part from the clock.
     */
    private var selectedDate: String? = null
    private var selectedTime: String? = null
    private var minCalendar: Calendar? = null
    private val activity = pActivity
    private val callback = pDateTimeCallBack
    private val onlyPickDate = pOnlyPickDate
    private val onlyPickTime = pOnlyPickTime
    private val openBothDateAndTime = pOpenBothDateAndTime
    /**
     * Lead time before the earliest schedulable moment, and the window length in days; init
     * replaces both starting values.
     */
    private var currentTimeDiffMinutes = 30
    private var daysLimit = 2
    /**
     * Captured at construction; the date dialog opens on this day and first uses it as its
     * minimum.
     */
    private var selectedCalendar: Calendar = Calendar.getInstance()


    /**
     * Reads both limits once per instance, passing 30 and 2 as the fallbacks, so a later
     * preference change takes effect only in a new picker.
     */
    init {
        currentTimeDiffMinutes = Prefs.with(MyApplication.getInstance().getCurrentActivity()).getInt("schedule_current_time_diff", 30)
        daysLimit = Prefs.with(MyApplication.getInstance().getCurrentActivity()).getInt("schedule_days_limit", 2)
    }


    /**
     * Hour and minute are joined without padding, so 9:05 becomes "9:5:00"; passing validate false
     * skips the window check, leaving only the future check in selectTime.
     */
    private val timeSetListener: BottomSheetTimePickerDialog.OnTimeSetListener = BottomSheetTimePickerDialog.OnTimeSetListener { viewGroup, hourOfDay, minute ->
        val time = "$hourOfDay:$minute:00"
        selectTime(time, false)
    }

    private val dateSetListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        val date = "$year-${monthOfYear + 1}-$dayOfMonth"
        // With validate false, isValidDateTime returns true at once, so the date is stored and
        // reported without a window check.
        if (isValidDateTime(date = date, validate = false)) {
            selectedDate = date
            callback.onDateSelected(date)
            // Chains straight into the time picker, so date and time are picked in one flow.
            if (openBothDateAndTime) {
                showTimePicker()
            }
        } else {
            Utils.showToast(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.incorrect_schedule_time, currentTimeDiffMinutes, daysLimit))
        }
    }

    private fun createDatePickerDialog(): DatePickerDialog {
        // Opens on selectedCalendar's day and sets that same day as the earliest selectable one;
        // showDatePicker later resets this minimum through setMinDate.
        val pickerDialog = DatePickerDialog.newInstance(dateSetListener, selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DAY_OF_MONTH))
        pickerDialog.setMinDate(selectedCalendar)
        val calendarMax = Calendar.getInstance()
        calendarMax.add(Calendar.MINUTE, 35)
        calendarMax.add(Calendar.DAY_OF_MONTH, daysLimit)

        if (minCalendar != null)
            pickerDialog.setMaxDate(minCalendar!!)
        pickerDialog.setAccentColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.theme_color))
        pickerDialog.setHeaderColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.theme_color))
        pickerDialog.setBackgroundColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.white))
        pickerDialog.setHeaderTextColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.text_color))
        pickerDialog.setAccentColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.theme_color))
        return pickerDialog

    }

    /**
     * Joins date and time into "date time", filling whichever is null or empty from the current
     * clock. When the time is missing and addHours is true, the clock is first moved ahead by
     * currentTimeDiffMinutes plus ScheduleRideFragment's extra minutes: at 10:50, with 30 and 0
     * extra, the time becomes "11:20:00". The date is read from the same moved calendar, so at
     * 23:45 with both parts missing it lands on the next day.
     */
    private fun buildScheduleDateTime(selectedDate: String?, selectedTime: String?, addHours: Boolean): String {
        var localDate: String = selectedDate ?: ""
        var localTime = selectedTime ?: ""
        if (TextUtils.isEmpty(localDate) || TextUtils.isEmpty(localTime)) {
            val calendar = Calendar.getInstance()

            if (TextUtils.isEmpty(localTime)) {
                calendar.add(Calendar.MINUTE, if (addHours) currentTimeDiffMinutes + ScheduleRideFragment.getAdditionalScheduleMinutes() else 0)
                localTime = "${calendar[Calendar.HOUR_OF_DAY]}:${calendar[Calendar.MINUTE]}:00"
            }
            if (TextUtils.isEmpty(localDate)) {
                localDate = "${calendar[Calendar.YEAR]}-${calendar[Calendar.MONTH] + 1}-${calendar[Calendar.DAY_OF_MONTH]}"
            }
        }
        return DateOperations.addCalendarFieldValueToDateTime("$localDate $localTime", 0, Calendar.HOUR)
    }

    private fun createTimePickerDialog(): GridTimePickerDialog {
        val timePickerCalendar = Calendar.getInstance()
        // Starts the grid at now plus the lead time and the extra minutes, the earliest time the
        // window allows.
        timePickerCalendar.add(Calendar.MINUTE, currentTimeDiffMinutes + ScheduleRideFragment.getAdditionalScheduleMinutes())


        val gridTimePickerDialog = GridTimePickerDialog.Builder(timeSetListener, timePickerCalendar.get(Calendar.HOUR_OF_DAY), timePickerCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(
                MyApplication.getInstance().getCurrentActivity()))
                .setHeaderColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.theme_color))
                .setBackgroundColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.white))
                .setHeaderTextColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.text_color))
                .setAccentColor(MyApplication.getInstance().getCurrentActivity().resources.getColor(R.color.theme_color))
                .build()
        return gridTimePickerDialog
    }

    private fun showTimePicker() {
        if (!this::mTimePicker.isInitialized)
            mTimePicker = createTimePickerDialog()
        // Showing a dialog fragment that is already added throws, so a second tap while the picker
        // is open does nothing.
        if (!mTimePicker.isAdded) mTimePicker.show(activity.supportFragmentManager, "timePicker")
    }

    @SuppressLint("SetTextI18n")
    private fun selectTime(time: String, validate: Boolean): Boolean {
        // selectedDate may still be null when only the time picker was shown;
        // buildScheduleDateTime then uses today's date.
        if (isValidDateTime(selectedDate, time, validate)) {
            // The time is stored and onTimeSelected fires before the future check, so the caller
            // can receive a time whose combined date-time is rejected below.
            selectedTime = time

            val formattedTime: String = DateOperations.formatTime(time, true)
            callback.onTimeSelected(formattedTime)
            val display = DateOperations.formatDisplayDateTime(buildScheduleDateTime(selectedDate, selectedTime, true))
            // Both strings come from the same inputs; selectedTime is non-null here, so addHours
            // true does not move the picked time.
            val finalDateTime = buildScheduleDateTime(selectedDate, selectedTime, true)
            // A combined moment earlier than now shows a toast and returns false without calling
            // onDateTimeSelected.
            if (DateOperations.isDateBefore(DateOperations.parseDateTime(finalDateTime), Date())) {
                Utils.showToast(activity, activity.getString(R.string.please_select_future_date_and_time))
                return false
            }
            // Passes the display form, and the local value converted to UTC for the server.
            callback.onDateTimeSelected(display, DateOperations.localToUTC(finalDateTime))
            return true
        } else {
            Utils.showToast(MyApplication.getInstance().getCurrentActivity(), MyApplication.getInstance().getCurrentActivity().getString(R.string.incorrect_schedule_time, currentTimeDiffMinutes, daysLimit))
        }
        return false
    }

    /**
     * With validate true, the allowed window runs from now plus currentTimeDiffMinutes to
     * daysLimit days after that; with 30 and 2, a check at 10:00 gives 10:30 today up to 10:30 two
     * days later. The lower bound is tested with addHours true and the upper with false, which
     * differs only when the time is missing.
     */
    private fun isValidDateTime(date: String? = null, time: String? = null, validate: Boolean): Boolean {
        if (!validate) {
            return true
        }
        val calendarMin = DateOperations.addCalendarFieldValueToDateTime(DateOperations.getCurrentTime(), currentTimeDiffMinutes, Calendar.MINUTE)
        val calendarMax = DateOperations.addCalendarFieldValueToDateTime(calendarMin, daysLimit, Calendar.DATE)

        if (DateOperations.getTimeDifference(buildScheduleDateTime(date, time, true), calendarMin) > 0
                && DateOperations.getTimeDifference(buildScheduleDateTime(date, time, false), calendarMax) < 0)
            return true
        return false
    }
    /**
     * Creates the date dialog on first use, applies the minimum date, then shows it unless it is
     * already added.
     */
    fun showDatePicker(pMinDate: Date?=null){
        if(!this::mDatePicker.isInitialized)
            mDatePicker = createDatePickerDialog()
        setMinDate(pMinDate)

        if(!mDatePicker.isAdded)
            mDatePicker.show(activity.supportFragmentManager, "datePicker")
    }

    /**
     * With a date, rebuilds the date dialog and makes that date its minimum; with null, the
     * minimum becomes the current moment and the dialog must already exist. Returns this for
     * chaining.
     */
    fun setMinDate(pMinDate: Date?): DateTimePicker {

        val calendar = Calendar.getInstance()
        pMinDate?.let {
            calendar.time = it
            mDatePicker = createDatePickerDialog()
            mDatePicker.setMinDate(calendar)
        }
        mDatePicker.setMinDate(calendar)
        return this
    }
}

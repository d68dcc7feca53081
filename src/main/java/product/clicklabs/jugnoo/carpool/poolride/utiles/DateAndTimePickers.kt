/*
 * Shows date and time picker dialogs and builds the date-time strings used for scheduling. The
 * constructor reads two schedule settings from Prefs once. getFormattedDateTime fills a missing
 * date or time from the device clock and can push the time forward by the lead time plus a
 * 5-minute step before handing it to DateOperations. The comparison helpers treat a null current
 * value as now and a null target as false. The pickers read a preset value from a fixed text
 * pattern and keep a reference to the last dialog shown.
 */
package product.clicklabs.jugnoo.carpool.poolride.utiles

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Singleton
import product.clicklabs.jugnoo.utils.DateOperations
import product.clicklabs.jugnoo.utils.Prefs

@Singleton
class DateAndTimePickers(private val context: Context) {
    private lateinit var timePickerDialog: TimePickerDialog
    private lateinit var datePickerDialog: DatePickerDialog
    /**
     * This is lateinit, so checkOptionChoose throws UninitializedPropertyAccessException unless
     * setOptionChoose has been called first.
     */
    private lateinit var mOptionChoose: OptionChoose
    private val timeStepMinutes = 5
    private var scheduleCurrentTimeDiff: Int = 0
    private var scheduleDaysLimit: Int = 0

    init {
        // When the keys are absent, the defaults are a 30-minute lead and a 2-day limit.
        scheduleCurrentTimeDiff = Prefs.with(context).getInt("schedule_current_time_diff", 30)
        scheduleDaysLimit = Prefs.with(context).getInt("schedule_days_limit", 2)
    }

    /**
     * Both branches return the same instance, so this only fails when no option has been set.
     */
    fun checkOptionChoose(): DateAndTimePickers {
        when (mOptionChoose) {
            OptionChoose.DATE -> return this
            OptionChoose.TIME -> return this
        }
    }

    fun setOptionChoose(pOptionChoose: OptionChoose): DateAndTimePickers {
        mOptionChoose = pOptionChoose
        return this
    }


    /**
     * With both values empty, addHours true and the device at 10:07, the time becomes 10:42 (30 +
     * 5 minutes later), giving "10:42:00". Minutes, months and days are not zero-padded, so 10:05
     * gives "10:5:00".
     */
    fun getFormattedDateTime(selectedDate: String?, selectedTime: String?, addHours: Boolean = false): String {
        var mSelectedDate = selectedDate
        var mSelectedTime = selectedTime
        if (mSelectedDate == null || mSelectedDate.isEmpty() || mSelectedTime == null || mSelectedTime.isEmpty()) {
            // When the time is missing, the date is taken from the same advanced calendar, so a
            // lead that crosses midnight also moves the date. When only the date is missing, the
            // calendar is not advanced.
            var calendar = Calendar.getInstance()
            var minutes = 0
            if (mSelectedTime == null || mSelectedTime.isEmpty()) {
                if (addHours) minutes = scheduleCurrentTimeDiff + timeStepMinutes
                calendar.add(Calendar.MINUTE, minutes)

                mSelectedTime = (calendar.get(Calendar.HOUR_OF_DAY)).toString() + ":" + calendar.get(Calendar.MINUTE) + ":00"
            }
            // Calendar.MONTH is zero-based
            if (mSelectedDate == null || mSelectedDate.isEmpty()) mSelectedDate = calendar.get(Calendar.YEAR).toString() + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)
        }
        return DateOperations.addCalendarFieldValueToDateTime(mSelectedDate + " " + mSelectedTime, 0, 10)

    }

    /**
     * Method to get the difference between two date in calendar format & return boolean value
     * @param pCurrentDate : current date
     * @param pDiffDate : date to be compared
     */
    fun isDateAfter(pCurrentDate: Calendar? = null, pDiffDate: Calendar? = null): Boolean {
        // A null current value means now, and a null target always gives false. The comparison is
        // strictly after, so equal instants give false.
        var currentDate = pCurrentDate
        if (currentDate == null) currentDate = Calendar.getInstance()
        return pDiffDate != null && pDiffDate.after(currentDate)
    }

    fun isTimeBefore(pCurrentTime: Calendar? = null, pDiffTime: Calendar? = null): Boolean {
        var currentTime = pCurrentTime
        if (currentTime == null) currentTime = Calendar.getInstance()

        // True only when the current time is strictly earlier in milliseconds than pDiffTime.
        return pDiffTime != null && currentTime!!.timeInMillis < pDiffTime.timeInMillis
    }

    fun isCurrentDateAfter(pCurrentDate: Calendar? = null, pDiffDate: Calendar? = null): Boolean {
        return if (pDiffDate != null && pCurrentDate != null) {
            // Calendar.compareTo returns 1 only when pCurrentDate is strictly later, and a null on
            // either side gives false.
            pCurrentDate.compareTo(pDiffDate) == 1
        } else false
    }

    fun showDatePicker(pSetDate: String? = null, pDateListeners: DatePickerDialog.OnDateSetListener) {

        // The quoted 'Z' is matched as a literal, so the text is read in the device's default time
        // zone. A string in any other shape throws ParseException, which is not caught here.
        val calendar: Calendar = if (pSetDate != null && pSetDate.isNotEmpty()) {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            val tempCalendar = Calendar.getInstance()
            tempCalendar.time = inputFormat.parse(pSetDate)
            tempCalendar
        } else {
            Calendar.getInstance()
        }

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)

        datePickerDialog = DatePickerDialog(context, pDateListeners, year, month, dayOfMonth)
        // Setting the minimum one second before now keeps today selectable while earlier days are
        // disabled.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    fun showTimePicker(pSetTime: String? = null, pOnTimeSetListener: TimePickerDialog.OnTimeSetListener) {
        val calendar: Calendar = if (pSetTime != null && pSetTime.isNotEmpty()) {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            val tempCalendar = Calendar.getInstance()
            tempCalendar.time = inputFormat.parse(pSetTime)
            tempCalendar
        } else {
            Calendar.getInstance()
        }

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)


        // The false argument selects a 12-hour clock with AM/PM.
        timePickerDialog = TimePickerDialog(context, pOnTimeSetListener, hour, minute, false)
        timePickerDialog.show()
    }


    enum class OptionChoose constructor() {
        DATE,
        TIME
    }

}

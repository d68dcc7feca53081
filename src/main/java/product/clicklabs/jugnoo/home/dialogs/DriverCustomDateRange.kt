/*
 * Builds and shows a plain translucent dialog holding a range calendar that runs from one year ago
 * up to now, with today already selected. Confirm passes the selected dates to the callback and
 * then closes the dialog, while Cancel closes it with no callback. The returned dialog is already
 * showing.
 */
package product.clicklabs.jugnoo.home.dialogs

import android.app.Dialog
import android.view.Gravity
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity

import com.savvi.rangedatepicker.CalendarPickerView

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import product.clicklabs.jugnoo.R

object DriverCustomDateRange {

    interface Callback {
        /**
         * The argument is Any: it holds the list of selected dates, or a single Date only when the
         * list is null or empty, so callers must check its type.
         */
        fun onRangeSelected(dates: Any)
    }

    fun show(activity: FragmentActivity, callback: Callback?): Dialog {
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.window!!.attributes.windowAnimations = R.style.Animations_LoadingDialogFade
        dialog.setContentView(R.layout.dialog_custom_date_range)
        val window = dialog.window
        val wlp = window!!.attributes
        wlp.dimAmount = 0.6f
        wlp.gravity = Gravity.CENTER
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back presses and outside touches are ignored, so only the two buttons close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val today = Calendar.getInstance()
        today.add(Calendar.YEAR, 0)

        val nextYear = Calendar.getInstance()
        // The calendar's lower bound is one year before the current moment.
        nextYear.add(Calendar.YEAR, -1)


        val dates = ArrayList<Date>()
        try {
            val sdf: DateFormat = SimpleDateFormat("dd-MM-yyyy")
            val date1 = sdf.parse("22-4-2019")
            val date2 = sdf.parse("26-4-2019")
            dates.add(date1)
            dates.add(date2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // The bounds, month-title format and range selection mode are applied before any date is
        // selected.
        dialog.findViewById<CalendarPickerView>(R.id.calendar_view).init(
            nextYear.time, today.time
            , SimpleDateFormat("MMMM, yyyy", Locale.getDefault()))
            .inMode(CalendarPickerView.SelectionMode.RANGE);
        // Preselecting today means the selection is not empty even if the user confirms without
        // touching the calendar.
        dialog.findViewById<CalendarPickerView>(R.id.calendar_view).selectDate(Date())

        dialog.findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            // The full selection is sent when it has any dates, and the single date is used as a
            // fallback. If neither exists, the dialog closes without calling back.
            if (dialog.findViewById<CalendarPickerView>(R.id.calendar_view).selectedDates != null &&
                dialog.findViewById<CalendarPickerView>(R.id.calendar_view).selectedDates.size > 0) {
                callback?.onRangeSelected(dialog.findViewById<CalendarPickerView>(R.id.calendar_view).selectedDates)
            } else if (dialog.findViewById<CalendarPickerView>(R.id.calendar_view).selectedDate != null){
                callback?.onRangeSelected(dialog.findViewById<CalendarPickerView>(R.id.calendar_view).selectedDate)
            }
            dialog.dismiss()
        }

        dialog.findViewById<AppCompatButton>(R.id.buttonCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        return dialog
    }
}

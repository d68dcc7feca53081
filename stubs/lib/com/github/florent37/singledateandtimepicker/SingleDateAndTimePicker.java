/*
 * The picker is only a centred line of text showing the picked date and time, not the library's
 * scrolling wheels. The date changes only through setDefaultDate and selectDate, and selectDate
 * alone applies the step, the minimum and the maximum.
 */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the date-and-time wheel picker of com.github.florent37:singledateandtimepicker,
 * which the Maven registry does not serve. It shows the picked date and time as one line of text;
 * {@link #selectDate(Date)} is what turning the wheels to a date does: the date is kept within
 * the minimum and maximum, on a step of the minute wheel, and the listeners are told.
 */
public class SingleDateAndTimePicker extends AppCompatTextView {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final SimpleDateFormat format = new SimpleDateFormat("EEE d MMM  h:mm a", Locale.getDefault());
    private Date date = new Date();
    private Date minDate, maxDate;
    private int stepSizeMinutes = 1;
    private int dayCount;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        show();
    }

    /** How many days the day wheel lists. */
    public void setDayCount(int dayCount) {
        // The day count is stored but nothing here reads it, so it does not change what is shown.
        // In the library it sets how many days the day wheel lists.
        this.dayCount = dayCount;
    }

    /** The date the wheels start at. */
    public void setDefaultDate(Date date) {
        if (date != null) {
            this.date = date;
            show();
        }
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setStepSizeMinutes(int stepSizeMinutes) {
        this.stepSizeMinutes = Math.max(1, stepSizeMinutes);
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    public Date getDate() {
        return date;
    }

    /** The wheels turned to this date. */
    public void selectDate(Date picked) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(picked);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / stepSizeMinutes * stepSizeMinutes);
        Date stepped = calendar.getTime();
        if (minDate != null && stepped.before(minDate)) stepped = minDate;
        if (maxDate != null && stepped.after(maxDate)) stepped = maxDate;
        date = stepped;
        show();
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged(getText().toString(), date);
        }
    }

    private void show() {
        setText(format.format(date));
    }
}

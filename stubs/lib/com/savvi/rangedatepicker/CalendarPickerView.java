package com.savvi.rangedatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the savvi range date picker's calendar view (not served by the Maven registry):
 * it keeps the bounds, the selection mode and the dates chosen through selectDate, and draws
 * nothing. Only the members the app calls.
 */
public class CalendarPickerView extends View {

    public enum SelectionMode { SINGLE, MULTIPLE, RANGE }

    private Date minDate, maxDate;
    private SelectionMode mode = SelectionMode.SINGLE;
    private final List<Date> selected = new ArrayList<>();

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FluentInitializer init(Date minDate, Date maxDate, SimpleDateFormat monthNameFormat) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        selected.clear();
        return new FluentInitializer();
    }

    /** Selects a date within the bounds; a range keeps its two ends. */
    public boolean selectDate(Date date) {
        // Both bounds count as inside and a bad date gives false; the library's maxDate is
        // exclusive and it throws IllegalArgumentException for a null or out-of-range date.
        if (date == null || (minDate != null && date.before(minDate)) || (maxDate != null && date.after(maxDate))) {
            return false;
        }
        if (mode != SelectionMode.MULTIPLE && (mode == SelectionMode.SINGLE || selected.size() >= 2)) {
            selected.clear();
        }
        selected.add(date);
        return true;
    }

    public List<Date> getSelectedDates() {
        return new ArrayList<>(selected);
    }

    public Date getSelectedDate() {
        return selected.isEmpty() ? null : selected.get(0);
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            return this;
        }
    }
}

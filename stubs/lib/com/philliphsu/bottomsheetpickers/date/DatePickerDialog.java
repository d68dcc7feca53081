package com.philliphsu.bottomsheetpickers.date;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Stand-in for the bottom-sheet date picker library, which the registry does not serve: a dialog
 * with the platform's date picker and an OK button that reports the date picked.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;
    private Calendar minDate, maxDate;
    private int accentColor, headerColor, backgroundColor, headerTextColor;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setMinDate(Calendar calendar) {
        minDate = calendar;
    }

    public void setMaxDate(Calendar calendar) {
        maxDate = calendar;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setHeaderColor(int color) {
        // Stored but never drawn, having no header; the library colours its header with it.
        headerColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setHeaderTextColor(int color) {
        // Stored but never drawn here; the library sets its header text colour with it.
        headerTextColor = color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain dialog here, where the library shows a bottom sheet.
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        final DatePicker picker = new DatePicker(requireContext());
        picker.updateDate(year, month, day);
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        root.addView(picker);
        Button ok = new Button(requireContext());
        ok.setText(android.R.string.ok);
        ok.setTextColor(accentColor);
        ok.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onDateSet(this, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        });
        root.addView(ok);
        return root;
    }
}

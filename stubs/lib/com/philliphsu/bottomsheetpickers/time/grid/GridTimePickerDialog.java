package com.philliphsu.bottomsheetpickers.time.grid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

/**
 * Stand-in for the bottom-sheet grid time picker of the picker library, which the registry does
 * not serve: a dialog with the platform's time picker and an OK button that reports the time.
 */
public class GridTimePickerDialog extends BottomSheetTimePickerDialog {

    private OnTimeSetListener listener;
    private int hour, minute;
    private boolean is24HourMode;
    private int headerColor, backgroundColor, headerTextColor, accentColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain dialog here, where the library shows a bottom sheet.
        final LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        final TimePicker picker = new TimePicker(requireContext());
        picker.setIs24HourView(is24HourMode);
        picker.setHour(hour);
        picker.setMinute(minute);
        root.addView(picker);
        Button ok = new Button(requireContext());
        ok.setText(android.R.string.ok);
        ok.setTextColor(accentColor);
        ok.setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onTimeSet(root, picker.getHour(), picker.getMinute());
        });
        root.addView(ok);
        return root;
    }

    public static class Builder {
        private final GridTimePickerDialog dialog = new GridTimePickerDialog();

        public Builder(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
            dialog.listener = listener;
            dialog.hour = hourOfDay;
            dialog.minute = minute;
            dialog.is24HourMode = is24HourMode;
        }

        public Builder setHeaderColor(int color) {
            // Stored but never drawn, having no header; the library colours its header with it.
            dialog.headerColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            dialog.backgroundColor = color;
            return this;
        }

        public Builder setHeaderTextColor(int color) {
            // Stored but never drawn here; the library sets its header text colour with it.
            dialog.headerTextColor = color;
            return this;
        }

        public Builder setAccentColor(int color) {
            dialog.accentColor = color;
            return this;
        }

        public GridTimePickerDialog build() {
            return dialog;
        }
    }
}

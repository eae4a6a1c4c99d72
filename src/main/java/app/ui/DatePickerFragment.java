/*
 * Dialog fragment showing a Holo-themed date picker that starts on today's date and passes the
 * picked date to OnDateChosenListener as a compact string.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public OnDateChosenListener listener;

    public void setListener(OnDateChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                android.R.style.Theme_Holo_Dialog, this, year, month, day);
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int y, int m, int d) {
        // Calendar months are zero-based, hence m + 1; the result is the year followed by a
        // two-digit month and day with no separators. listener must be set before a date is
        // picked.
        String date = String.format("%d%02d%02d", y, m + 1, d);
        listener.onDateChosen(date);
    }

    public interface OnDateChosenListener {
        void onDateChosen(String date);
    }
}

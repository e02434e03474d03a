/*
 * Shows a time picker preset to the current hour and minute, and writes the chosen time into
 * shared Global state. onCreateDialog builds a TimePickerDialog with this fragment as its
 * listener, so the dialog calls onTimeSet once the user confirms. onCreateView only clears the
 * window background.
 */
package cat.torrot.torrotmuvi.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is always 0 to 23, whether the dialog shows a 12-hour or a 24-hour clock.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return new TimePickerDialog(
                getActivity(),
                R.style.hourPicker,
                this,
                hour,
                minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the picker drawn by the hourPicker style
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Global.applyHour = true;
        // The text is built without zero padding, so 9 and 5 give "9:5", not "09:05". createHour
        // still receives the raw numbers.
        Global.SE_TIME = hourOfDay+":"+minute;
        Global.createHour(hourOfDay, minute);
    }
}

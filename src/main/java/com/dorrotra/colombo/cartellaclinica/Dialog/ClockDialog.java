/*
 * Shows a 24-hour time picker preset to the current time and writes the chosen time into an
 * EditText as text. The view-taking constructor keeps a direct reference to the field and also
 * stores the view id under "campo" in the arguments. An instance rebuilt through the empty
 * constructor can then find the field again in the host Activity when the time is set.
 */
package com.dorrotra.colombo.cartellaclinica.Dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

public class ClockDialog extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    EditText txttime;
    public ClockDialog(View v){
        txttime = (EditText)v;
        Bundle args = new Bundle();
        args.putInt("campo", v.getId());
        setArguments(args);
    }
    //Ricreato dal sistema (rotazione): il campo si ritrova dal suo id nell'Activity
    public ClockDialog(){
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,true);
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {

        String string;
        // Only the minutes are zero-padded: 9:05 gives "9:05" and 14:30 gives "14:30", and the
        // hour is never padded.
        if(minute < 10){
            string = hourOfDay + ":0" + minute;
        }else{
            string = hourOfDay + ":" + minute;
        }
        // A null field means the empty constructor was used, so the saved id is resolved against
        // the current Activity's views.
        if (txttime == null) txttime = getActivity().findViewById(getArguments().getInt("campo"));
        txttime.setText(string);
    }
}

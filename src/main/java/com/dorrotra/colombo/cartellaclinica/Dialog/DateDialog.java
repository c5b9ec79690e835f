package com.dorrotra.colombo.cartellaclinica.Dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public class DateDialog extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    EditText txtdate;
    /**
     * Keeps the field for immediate use and stores its id in the arguments, so an instance
     * recreated through the empty constructor can find the field again.
     */
    public DateDialog(View v){
        txtdate = (EditText) v;
        Bundle args = new Bundle();
        args.putInt("campo", v.getId());
        setArguments(args);
    }
    //Ricreato dal sistema (rotazione): il campo si ritrova dal suo id nell'Activity
    public DateDialog(){
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        String string;
        // Only the day is zero-padded. The picker's month is zero-based, so ++month converts it: 5
        // March 2024 arrives as (2024, 2, 5) and becomes "05/3/2024".
        if(day < 10){
            string = "0" + day + "/" + ++month + "/" + year;
        }else{
            string = day + "/" + ++month + "/" + year;
        }
        // The field is null only after recreation; it is looked up by the id saved in the
        // arguments.
        if (txtdate == null) txtdate = getActivity().findViewById(getArguments().getInt("campo"));
        txtdate.setText(string);
    }
}

package com.solritro.www.solritro.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A date picker starting at the int arguments "year", "month" (zero-based) and "day"; the chosen
 * date goes to the callback.
 */
public class DatePickerFragment extends DialogFragment {
    private DatePickerDialog.OnDateSetListener callBack;

    public void setCallBack(DatePickerDialog.OnDateSetListener callBack) {
        this.callBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new DatePickerDialog(getActivity(), callBack, args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}

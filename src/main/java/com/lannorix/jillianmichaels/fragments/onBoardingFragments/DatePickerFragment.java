package com.lannorix.jillianmichaels.fragments.onBoardingFragments;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.evsatec.galloway.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Birthday picker dialog. The date listener is supplied through getInstance.
 */
public class DatePickerFragment extends DialogFragment {
	
	private OnDateSetListener onDateSetListener;
	
	public static DatePickerFragment getInstance(OnDateSetListener onDateSetListener){
		
		DatePickerFragment frag = new DatePickerFragment();
		// The listener is held only in this field, not in the arguments Bundle; after recreation the
		// host sets it again through setOnDateSetListener.
		frag.onDateSetListener = onDateSetListener;

		
		return frag;
	}

	public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
		this.onDateSetListener = onDateSetListener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Date birthday = UserPreferences.getBirthday();
		Calendar calTmp = Calendar.getInstance();
		if (null != birthday) calTmp.setTime(birthday);
		// Calendar months are zero-based, which matches what DatePickerDialog expects. The picker
		// starts on the stored birthday, or on today when none is stored.
		int year = calTmp.get(Calendar.YEAR);
		int month = calTmp.get(Calendar.MONTH);
		int day = calTmp.get(Calendar.DAY_OF_MONTH);
		
		// no stored birthday: start 25 years back from today
		if (null == birthday) {
			year = year - 25;
		}
		
		DatePickerDialog datePickerDialog;
		
		// theme 3 is the holo light dialog theme
		datePickerDialog = new DatePickerDialog(getActivity(), 3, (view, y, m, d) -> {
			if (null != onDateSetListener) onDateSetListener.onDateSet(view, y, m, d);
		}, year, month, day);
		datePickerDialog.setTitle(getString(R.string.birthday_picker_title));
		

		
    	return datePickerDialog;
	}
}

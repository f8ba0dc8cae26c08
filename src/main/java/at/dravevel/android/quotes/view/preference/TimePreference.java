/*
 * A dialog preference that holds a time of day as an "hour:minute" string with unpadded numbers.
 * The dialog fragment shows a 24-hour TimePicker set from the stored time; on a positive close it
 * builds the new string, asks the change listener, and only on approval calls setTime, which
 * stores the field, persists it and refreshes the summary. The summary parses the string back and
 * formats it as "HH:mm".
 */
package at.dravevel.android.quotes.view.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import at.dravevel.android.quotes.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePreference extends DialogPreference {

	/**
	 * Kept in the "H:M" form; both parseHour and parseMinute and the summary depend on the colon
	 * separator.
	 */
	private String time;
	
	public static class TimePreferenceDialog extends PreferenceDialogFragmentCompat
	{
		private TimePicker timePicker;
		private int selectedHour, selectedMinute;
        
        /**
         * The preference key goes into the "key" argument, which the base fragment uses to find
         * its preference.
         */
        public static TimePreferenceDialog newInstance(String key)
		{
	        final TimePreferenceDialog fragment = new TimePreferenceDialog();
	        final Bundle b = new Bundle();
	        b.putString("key", key);
	        fragment.setArguments(b);
	        return fragment;
    	}

	    @Override
	    protected void onBindDialogView(View view) 
	    {
	    	super.onBindDialogView(view);
	        // get saved time
	    	String savedTime = ((TimePreference)this.getPreference()).getTime();
	    	
	        // set initial time on clock
	        selectedHour = TimePreference.parseHour(savedTime);
	        selectedMinute = TimePreference.parseMinute(savedTime);
	        timePicker.setHour(selectedHour);
	        timePicker.setMinute(selectedMinute);
	    }

	    @Override
	    protected View onCreateDialogView(Context context) 
	    {
	        // This view is created before onBindDialogView runs, which is why the picker field is
	        // already set when the saved time is applied.
	        timePicker = new TimePicker(getContext());
	        timePicker.setIs24HourView(true);
	        return timePicker;
	    }

	    @Override
	    public void onDialogClosed(boolean positiveResult) 
	    {
	        if (positiveResult) {
	            selectedHour = timePicker.getHour();
	            selectedMinute = timePicker.getMinute();

	            // save time
		    	String selectedTime = selectedHour + ":" + selectedMinute;
	            // Picking 9:05 produces "9:5"; the string is saved only if the change listener
	            // accepts it.
	            if (((TimePreference)this.getPreference()).callChangeListener(selectedTime)) {
	            	((TimePreference)this.getPreference()).setTime(selectedTime);
	            }
	        }
	    }
	    
	    @Override
	    public void onCreate(final Bundle savedInstanceState) 
	    {
	    	super.onCreate(savedInstanceState);
	    }
	}

	/**
	 * Splits on the colon and parses the first part, so "9:5" gives 9 and parseMinute gives 5.
	 */
	public static int parseHour(String time) {
		return Integer.parseInt(time.split(":")[0]); 
	}
	
	public static int parseMinute(String time) {
		return Integer.parseInt(time.split(":")[1]);
	}
	
	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);		
		setPositiveButtonText(context.getString(R.string.positive_btn));
        setNegativeButtonText(context.getString(R.string.negative_btn));
	}
	
	@Override
	public CharSequence getSummary() {
		// Formatting through a Calendar pads both fields, so a stored "9:5" is shown as "09:05".
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, parseHour(this.time));
		time.set(Calendar.MINUTE, parseMinute(this.time));
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(time.getTimeInMillis()));
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) 
	{
		// The default value comes from the preference's XML attribute as a string.
		return a.getString(index);
    }
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
            Object defaultValue)
	{	
		// When restoring, the persisted string wins; without a default, "00:00" is the fallback,
		// and without restoring, the default is used directly.
		if (restorePersistedValue) 
		{
			if (defaultValue == null) 
			{
				time = getPersistedString("00:00");
			}
			else
			{
				time = this.getPersistedString(defaultValue.toString());
			}
        }
		else 
		{
			time = defaultValue.toString();
        }
		
		this.setSummary(getSummary());

	}

	public String getTime() {
		return this.time;
	}

	public void setTime(String time) {
		this.time = time;
		// Persisting right away means the value survives even if the dialog is not opened again.
		this.persistString(time);
		this.setSummary(getSummary());
	}


}

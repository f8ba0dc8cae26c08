/*
 * A multi-select list preference for days of the week, with localized names and the week starting
 * on the locale's first day. The constructor fills an ordered map from the Calendar day number, as
 * a string, to the full day name, and turns it into entries and entry values. The summary lists
 * the short names of the selected days in week order, separated by single spaces.
 */
package at.dravevel.android.quotes.view.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import at.dravevel.android.quotes.R;
import app.util.LocaleHelper;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class WeekdayPreference extends MultiSelectListPreference {

	LinkedHashMap weekdayNames = new LinkedHashMap<>();
	DateFormatSymbols dateSymbols;
	
	public WeekdayPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setPositiveButtonText(context.getString(R.string.positive_btn));
        setNegativeButtonText(context.getString(R.string.negative_btn));
        
        Locale locale = new Locale(LocaleHelper.getLanguage(context));
        Calendar calendar = Calendar.getInstance(locale);
        dateSymbols = new DateFormatSymbols(locale);
        int firstDay = calendar.getFirstDayOfWeek();
        // getWeekdays returns an array indexed by Calendar day constants, 1 for Sunday through 7
        // for Saturday, with index 0 unused.
        String[] daynames = dateSymbols.getWeekdays();

        // first add all days from the first day of the week up to the last weekday index
        for(int i = firstDay; i < daynames.length; i++) {
        	// With Monday as the first day (2), this adds keys 2 through 7 in order.
        	this.weekdayNames.put(String.valueOf(i), daynames[i]);
        }
        
        // after that proceed with the rest 
        for(int i = 1; i < firstDay; i++) {
        	// The loop then appends the days before the first day; in the Monday example only
        	// Sunday (1) remains.
        	this.weekdayNames.put(String.valueOf(i), daynames[i]);
        }
        
        setEntries((CharSequence[])weekdayNames.values().toArray(new CharSequence[weekdayNames.values().size()]));
        setEntryValues((CharSequence[])weekdayNames.keySet().toArray(new CharSequence[weekdayNames.keySet().size()]));
	}
	
	@Override
	public CharSequence getSummary() {
		StringBuffer summary = new StringBuffer();
		String separator = "";

		Iterator it = weekdayNames.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry day = (Map.Entry) it.next();
			String value = day.getKey().toString();
			
			if(getValues().contains(value)) {
				summary.append(separator);
				separator = " ";
				// The stored value is the Calendar day number, so it indexes the short weekday
				// names directly.
				summary.append(dateSymbols.getShortWeekdays()[Integer.valueOf(value)]);
	        }
		}
		
		return summary.toString();
	}

}

/*
 * A multi-select list preference for wallpaper categories. The constructor pairs two string arrays
 * by index into a map from category value to label, reorders that map with UiUtils.sortByValue,
 * and turns it into entries and entry values. The summary lists the labels of the selected values,
 * sorted and joined with commas, without truncation.
 */
package at.dravevel.android.quotes.view.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

import at.dravevel.android.quotes.R;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperPreference extends MultiSelectListPreference {

	Map wallpaperLabels = new HashMap<>();
	
	public WallpaperPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setPositiveButtonText(context.getString(R.string.positive_btn));
        setNegativeButtonText(context.getString(R.string.negative_btn));

        // The two arrays are matched by index, so label i belongs to value i.
        String[] categories = context.getResources().getStringArray(R.array.wallpaperCat);
        String[] values = context.getResources().getStringArray(R.array.wallpaperCatValues);
        for(int i=0; i<values.length;i++) {
        	wallpaperLabels.put(values[i], categories[i]);
        }
        
        // Entries and values are both read from the map this returns, which keeps each label next
        // to its value.
        wallpaperLabels = UiUtils.sortByValue(wallpaperLabels);
        
        setEntries((CharSequence[])wallpaperLabels.values().toArray(new CharSequence[wallpaperLabels.values().size()]));
        setEntryValues((CharSequence[])wallpaperLabels.keySet().toArray(new CharSequence[wallpaperLabels.keySet().size()]));
	}

	@Override
	public CharSequence getSummary() {
		List<String> selectedLabels = new ArrayList<String>();
		CharSequence[] labels = getEntries();
		CharSequence[] values = getEntryValues();
		
		int index = 0;
		for(CharSequence val : values) {
			if(getValues().contains(val)) {
				selectedLabels.add((String)labels[index]);
			}
			index++;
		}
		
		Collections.sort(selectedLabels);
		// The result is the sorted labels joined with ", " and is not truncated.
		return UiUtils.join(selectedLabels, ", ");
	}

}
